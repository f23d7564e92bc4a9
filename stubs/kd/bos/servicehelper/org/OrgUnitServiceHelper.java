// Stand-in for the platform class kd.bos.servicehelper.org.OrgUnitServiceHelper: organisations and their parents, from store entity bos_org (views from bos_org_viewschema, the orgs of a view from bos_org_structure).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    // the organisations of the view (bos_org_structure rows: view, org); with no such rows stored, every stored
    // organisation; disabled ones (enable = "0"/false) only when asked for
    public static List<Long> getAllOrgByViewId(long viewId, boolean includeDisabled) {
        DynamicObjectCollection structure = QueryServiceHelper.query("bos_org_structure", "view.id,org.id", new QFilter[0]);
        Set<Long> inView = new HashSet<>();
        for (DynamicObject row : structure) {
            if (row.getLong("view.id") == viewId) {
                inView.add(row.getLong("org.id"));
            }
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id,enable", new QFilter[0])) {
            Object enable = org.get("enable");
            boolean disabled = enable != null && ("0".equals(String.valueOf(enable)) || Boolean.FALSE.equals(enable));
            if ((includeDisabled || !disabled) && (structure.isEmpty() || inView.contains(org.getLong("id")))) {
                ids.add(org.getLong("id"));
            }
        }
        return ids;
    }

    // the id of the bos_org_viewschema row of that tree type; without one, the type number itself
    public static long getViewIdByType(String orgViewType) {
        try {
            DynamicObjectCollection rows = QueryServiceHelper.query("bos_org_viewschema", "id",
                    new QFilter[]{new QFilter("treetype", "=", orgViewType)});
            if (rows != null && !rows.isEmpty()) {
                return rows.get(0).getLong("id");
            }
        } catch (RuntimeException e) {
            // no view schema stored
        }
        return Long.parseLong(orgViewType);
    }

    // parents of the org up to the root, nearest first, without the org itself
    public static List<Long> getAllSuperiorOrgs(String orgViewType, long orgId) {
        Map<Long, Long> parentOf = new HashMap<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id,parent.id", new QFilter[0])) {
            parentOf.put(org.getLong("id"), org.getLong("parent.id"));
        }
        List<Long> result = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        seen.add(orgId);
        Long parent = parentOf.get(orgId);
        while (parent != null && parent != 0L && seen.add(parent)) {
            result.add(parent);
            parent = parentOf.get(parent);
        }
        return result;
    }
}
