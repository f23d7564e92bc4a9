// Stand-in for the platform class kd.hr.haos.mservice.IHAOSBatchAdminOrgInfoQueryService: administrative organisation versions and sub-organisations, from haos_adminorghr.
package kd.hr.haos.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.mservice.MServiceSupport;

/** haos_adminorghr rows: boid, name, number, bsed, bsled and parentorg (the boid of the parent organisation). */
public final class HAOSBatchAdminOrgInfoQueryServiceStandIn {

    private static final String APP = "haos";
    private static final String SERVICE = "IHAOSBatchAdminOrgInfoQueryService";
    private static final String ORG_ENTITY = "haos_adminorghr";

    private HAOSBatchAdminOrgInfoQueryServiceStandIn() {
    }

    public static Object invoke(String method, Object[] args) {
        switch (method) {
            case "batchGetOrgInfo":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 3);
                return MServiceSupport.versionsByBoId(ORG_ENTITY, (Date) args[0], (Date) args[1], MServiceSupport.longs(args[2]));
            case "batchGetAllSubOrg":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 2);
                return subOrgs(MServiceSupport.longs(args[0]), (Date) args[1], Integer.MAX_VALUE);
            case "batchQuerySubOrg":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 3);
                return subOrgs(MServiceSupport.longs(args[0]), (Date) args[1], ((Number) args[2]).intValue());
            default:
                throw MServiceSupport.unknown(APP, SERVICE, method);
        }
    }

    /** The organisations below the given ones at the date, down to depth levels: {orgId, name, number, parentOrgId, level}. */
    private static List<Map<String, Object>> subOrgs(List<Long> rootIds, Date date, int depth) {
        Date day = date == null ? new Date() : date;
        Map<Long, List<DynamicObject>> children = new HashMap<>();
        for (DynamicObject org : MServiceSupport.load(ORG_ENTITY, MServiceSupport.overlaps("bsed", "bsled", day, day))) {
            children.computeIfAbsent(org.getLong("parentorg.id"), k -> new ArrayList<>()).add(org);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        Set<Long> seen = new LinkedHashSet<>(rootIds);
        List<Long> level = new ArrayList<>(rootIds);
        for (int n = 1; n <= depth && !level.isEmpty(); n++) {
            List<Long> next = new ArrayList<>();
            for (Long parentId : level) {
                for (DynamicObject org : children.getOrDefault(parentId, new ArrayList<>())) {
                    long orgId = org.getLong("boid");
                    if (!seen.add(orgId)) {
                        continue;
                    }
                    Map<String, Object> info = new HashMap<>(8);
                    info.put("orgId", orgId);
                    info.put("name", org.getString("name"));
                    info.put("number", org.getString("number"));
                    info.put("parentOrgId", parentId);
                    info.put("level", n);
                    result.add(info);
                    next.add(orgId);
                }
            }
            level = next;
        }
        return result;
    }
}
