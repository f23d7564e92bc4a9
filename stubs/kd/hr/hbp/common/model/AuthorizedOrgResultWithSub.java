// Stand-in for the platform class kd.hr.hbp.common.model.AuthorizedOrgResultWithSub: permitted organisations, each with or without its sub-organisations.
package kd.hr.hbp.common.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuthorizedOrgResultWithSub {

    private final boolean hasAllOrgPerm;
    /** Permitted organisation id -> whether its sub-organisations are included. */
    private final Map<Long, Boolean> hasPermOrgsWithSub;

    public AuthorizedOrgResultWithSub(boolean hasAllOrgPerm, Map<Long, Boolean> hasPermOrgsWithSub) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgsWithSub = hasPermOrgsWithSub == null ? new LinkedHashMap<>() : hasPermOrgsWithSub;
    }

    public static AuthorizedOrgResultWithSub allOrg() {
        return new AuthorizedOrgResultWithSub(true, null);
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public Map<Long, Boolean> getHasPermOrgsWithSub() {
        return hasPermOrgsWithSub;
    }
}
