// Stand-in for the platform class kd.bos.servicehelper.permission.PermissionServiceHelper: plain permissions: every organisation permitted, no data rule, no super user, unless the host part sets otherwise for a user.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.HasPermOrgResultImpl;

public class PermissionServiceHelper {

    private static final Set<Long> SUPER_USERS = ConcurrentHashMap.newKeySet();
    // user id -> the only organisations the user is permitted for; users not in here have all
    private static final Map<Long, List<Long>> USER_PERM_ORGS = new ConcurrentHashMap<>();
    // userId + "|" + app id + "|" + entity number -> data rule; none unless the host part sets one
    private static final Map<String, QFilter> DATA_RULES = new ConcurrentHashMap<>();

    public static void setSuperUser(long userId, boolean superUser) {
        if (superUser) {
            SUPER_USERS.add(userId);
        } else {
            SUPER_USERS.remove(userId);
        }
    }

    public static void setPermOrgs(long userId, List<Long> orgIds) {
        if (orgIds == null) {
            USER_PERM_ORGS.remove(userId);
        } else {
            USER_PERM_ORGS.put(userId, new ArrayList<>(orgIds));
        }
    }

    public static void setDataRule(long userId, String appId, String entityNum, QFilter rule) {
        if (rule == null) {
            DATA_RULES.remove(userId + "|" + appId + "|" + entityNum);
        } else {
            DATA_RULES.put(userId + "|" + appId + "|" + entityNum, rule);
        }
    }

    public static boolean isSuperUser(long userId) {
        return SUPER_USERS.contains(userId);
    }

    public static boolean isOrgPermitted(long userId, long orgId) {
        List<Long> orgs = USER_PERM_ORGS.get(userId);
        return orgs == null || isSuperUser(userId) || orgs.contains(orgId);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = USER_PERM_ORGS.get(userId);
        if (orgs == null || isSuperUser(userId)) {
            return new HasPermOrgResultImpl(true, new ArrayList<>());
        }
        return new HasPermOrgResultImpl(false, new ArrayList<>(orgs));
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
                                                  String permItemId) {
        return getAllPermOrgs(userId, appId, entityNum, permItemId);
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = USER_PERM_ORGS.get(userId);
        return orgs == null || !orgs.isEmpty() || isSuperUser(userId);
    }

    public static boolean hasViewPermission(long userId, String appId, String entityNum) {
        return checkPermission(userId, appId, entityNum, "47150e89000000ac");
    }

    // the rule set for the user, app and entity, in a fresh filter (callers add conditions to it); null when none
    public static QFilter getDataRule(long userId, String appId, String entityNum, String permItemId) {
        QFilter rule = DATA_RULES.get(userId + "|" + appId + "|" + entityNum);
        return rule == null ? null : new QFilter("1", "=", 1).and(rule);
    }
}
