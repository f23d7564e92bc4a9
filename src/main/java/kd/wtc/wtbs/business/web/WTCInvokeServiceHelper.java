/*
 * Static helpers that fetch a depemp's direct superiors through the HRPIM service wrapper, and
 * admin-org permission data through the HRCS wrapper or by calling the hrcs data-permission
 * service by name. The methods are independent and share no state.
 */
package kd.wtc.wtbs.business.web;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class WTCInvokeServiceHelper {
  /**
   * Returns a one-entry map from depemp to its direct superiors' person ids. For example, depemp 5
   * with superior records whose "person.id" values are 11 and 12 gives {5: [11, 12]}.
   */
  public static Map<Long, List<Long>> getSuperiorByAdministrativeReport(long depemp, long personId) {
    Map<Long, List<Map<String, Object>>> dirSuperInfoMap = HRPIMServiceImpl.getInstance().getDirectSuperiorByDepempId(Collections.singletonList(depemp));

    // 未查到直接上级时返回空map
    if (CollectionUtils.isEmpty(dirSuperInfoMap)) {
      return Maps.newHashMapWithExpectedSize(2);
    }

    // 取出直接上级的人员id
    List<Map<String, Object>> list = dirSuperInfoMap.get(depemp);
    List<Long> collect = list.stream().map(e -> (Long) e.get("person.id")).collect(Collectors.toList());
    Map<Long, List<Long>> superiorMap = new HashMap<>();
    superiorMap.put(depemp, collect);
    return superiorMap;
  }

  @Deprecated
  public static AuthorizedOrgResult getAuthorizedAdminOrgs(String appId, String entityId, String permItemId, boolean isAdminOrgFilterEnable) {
    // The current request's user id goes first, so the result is scoped to the logged-in user.
    long userId = RequestContext.get().getCurrUserId();
    // Arguments are passed by position to a method named by string, so their order must match the
    // remote signature.
    return (AuthorizedOrgResult) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgs", new Object[]{Long.valueOf(userId), appId, entityId, permItemId, Boolean.valueOf(isAdminOrgFilterEnable)});
  }

  public static AuthorizedOrgResult getAuthorizedAdminOrgSet(String appId, String entityNumber, String permItemId, String propertyKey) {
    return HRCSMServiceImpl.getInstance().getAuthorizedAdminOrgSet(appId, entityNumber, permItemId, propertyKey);
  }

  @Deprecated
  public static List<Long> getAllAdminOrgIds(boolean isAdminOrgFilterEnable) {
    // The remote result is cast, unchecked, to a list of org ids.
    return (List<Long>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAllAdminOrgs", new Object[]{Boolean.valueOf(isAdminOrgFilterEnable)});
  }
}
