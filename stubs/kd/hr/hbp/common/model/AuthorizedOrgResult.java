// Stand-in for the platform class kd.hr.hbp.common.model.AuthorizedOrgResult: the administrative organisations a user may see.
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResult {

    private final List<Long> hasPermOrgs;

    public AuthorizedOrgResult(List<Long> hasPermOrgs) {
        this.hasPermOrgs = hasPermOrgs == null ? new ArrayList<>() : hasPermOrgs;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
