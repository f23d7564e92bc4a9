// Stand-in for the platform class kd.hr.hrcs.mservice.IHRCSBizDataPermissionService: the administrative organisations a user may work on; all unless the host part restricts a user.
package kd.hr.hrcs.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.mservice.MServiceSupport;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;

/** Administrative organisations are the haos_adminorghr rows; an organisation is known by its boid (its id when it has none). */
public final class HRCSBizDataPermissionServiceStandIn {

    private static final String APP = "hrcs";
    private static final String SERVICE = "IHRCSBizDataPermissionService";

    private static final Map<Long, Set<Long>> PERMITTED_ORGS = new ConcurrentHashMap<>();

    private HRCSBizDataPermissionServiceStandIn() {
    }

    /** Host part: the user may work on these administrative organisations (and their sub-organisations) only; null lifts it. */
    public static void setPermittedAdminOrgs(long userId, Collection<Long> orgIds) {
        if (orgIds == null) {
            PERMITTED_ORGS.remove(userId);
        } else {
            PERMITTED_ORGS.put(userId, new LinkedHashSet<>(orgIds));
        }
    }

    public static Object invoke(String method, Object[] args) {
        switch (method) {
            case "isIgnoreEntityDataRule":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 2);
                return Boolean.FALSE;
            case "getAuthorizedAdminOrgsWithSub": {
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 5);
                Set<Long> orgs = PERMITTED_ORGS.get(MServiceSupport.toLong(args[0]));
                if (orgs == null) {
                    return AuthorizedOrgResultWithSub.allOrg();
                }
                Map<Long, Boolean> withSub = new LinkedHashMap<>();
                for (Long org : orgs) {
                    withSub.put(org, Boolean.TRUE);
                }
                return new AuthorizedOrgResultWithSub(false, withSub);
            }
            case "getAuthorizedAdminOrgSet":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 5);
                return authorizedOrgs(args[0], false);
            case "getAuthorizedAdminOrgs":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 5);
                return authorizedOrgs(args[0], Boolean.TRUE.equals(args[4]));
            case "getAllAdminOrgs":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
                return allAdminOrgs(Boolean.TRUE.equals(args[0]));
            default:
                throw MServiceSupport.unknown(APP, SERVICE, method);
        }
    }

    private static AuthorizedOrgResult authorizedOrgs(Object userId, boolean enabledOnly) {
        Set<Long> orgs = PERMITTED_ORGS.get(MServiceSupport.toLong(userId));
        if (orgs == null) {
            return new AuthorizedOrgResult(allAdminOrgs(enabledOnly));
        }
        return new AuthorizedOrgResult(new ArrayList<>(orgs));
    }

    /** The current versions of all administrative organisations; enabledOnly drops those whose enable field is not "1". */
    private static List<Long> allAdminOrgs(boolean enabledOnly) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject org : MServiceSupport.load("haos_adminorghr")) {
            if (org.containsProperty("iscurrentversion") && !org.getBoolean("iscurrentversion")) {
                continue;
            }
            if (enabledOnly && org.containsProperty("enable") && !"1".equals(org.getString("enable"))) {
                continue;
            }
            long boId = org.getLong("boid");
            ids.add(boId != 0L ? boId : MServiceSupport.toLong(org.getPkValue()));
        }
        return new ArrayList<>(ids);
    }
}
