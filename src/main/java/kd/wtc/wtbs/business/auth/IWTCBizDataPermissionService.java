package kd.wtc.wtbs.business.auth;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

/**
 * @Description 业务数据权限接口
 */
public interface IWTCBizDataPermissionService {
    /**
     * 获取业务对象实体中所有有权的组织
     *
     * @param appId      应用ID
     * @param entityName 实体名
     * @return 业务数据权限组织
     */
    HasPermOrgResult getAllPermOrgs(String appId, String entityName);

    /**
     * 获取当前用户的实体中指定权限叶子节点的组织
     *
     * @param appId          应用ID
     * @param entityName     实体名
     * @param permissionItem 权限项ID
     * @return 业务数据权限组织
     */
    HasPermOrgResult getAllPermOrgs(String appId, String entityName, String permissionItem);

    /**
      * 获取所有权限组织
      * @param userId         用户ID
      * @param appId          应用ID
      * @param entityNum      实体标识
      * @param permissionItem 权限项ID
      * @return 有权组织
      */
    HasPermOrgResult getAllPermOrg(long userId,String appId,String entityNum,String permissionItem);

    /**
     * 根据组织过滤出所有有权组织的QFilter
     *
     * @param appNumber    标识
     * @param entityNumber
     * @param orgIdName    实体中的组织字段
     * @return qfilter
     */
    QFilter getAllPermOrgsWithOrgKey(String appNumber, String entityNumber, String orgIdName);

    /**
     * 获取有权的行政组织的IDList
     *
     * @param appId      应用ID
     * @param entityId   实体标识
     * @param permKey    权限字段
     * @param permItemId 权限项ID
     * @param isEnabled  是否启用
     * @return 行政组织的IDList
     */
    List<Long> getPermAdminOrgIds(String appId, String entityId, String permKey, String permItemId, boolean isEnabled);

    /**
     * 获取用户有权的组织：当前组织有权时返回当前组织，否则返回有权组织中最小的组织ID，无权时返回0
     *
     * @param entityName
     * @param appNumber
     *
     * @return 用户有权的组织ID
     */
    long getUserHasPerOrgId(String entityName, String appNumber);

    /**
     * 获取HR组织视图中当前用户有权的组织
     *
     * @param appNumber      应用标识
     * @param pageNumber     页面标识
     * @param permissionItem 权限项
     * @return 左值为是否拥有全部组织权限，右值为有权组织
     */
    Pair<Boolean, List<Long>> getAllPermOrg(String appNumber, String pageNumber, String permissionItem);

    /**
      * 获取行政组织的所有下级组织ID
      * @param adminOrgList
      * @return
      */
    List<Long> getSubAdminOrg(List<Long> adminOrgList);
}
