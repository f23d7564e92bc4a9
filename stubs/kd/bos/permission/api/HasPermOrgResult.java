// Stand-in for the platform class kd.bos.permission.api.HasPermOrgResult: the organisations a user is permitted for (or all of them).
package kd.bos.permission.api;

import java.util.List;

public interface HasPermOrgResult {

    boolean hasAllOrgPerm();

    List<Long> getHasPermOrgs();
}
