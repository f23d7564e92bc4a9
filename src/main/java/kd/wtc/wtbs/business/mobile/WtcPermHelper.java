/*
 * Works out which organizations the current user may act on for a given app, page and permission
 * item, limited to the organizations in the default HR-type organization view. The chain runs from
 * the permission lookup (getHasPermOrgResult) and the view's organization list
 * (queryDefaultHRStructureOrg) into takeOrgIntersection, which merges them into a flag plus an
 * organization list. Every method is static, and each call reads fresh data through the platform
 * service helpers and metadata caches.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.HasPermOrgResultImpl;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.third.tuple.MutablePair;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

/**
 * WtcPermHelper 类是一个工具类，用于处理与权限相关的逻辑。
 * 它提供了多种方法来获取用户的权限组织、权限组织与组织视图的交集等信息。
 */
@Deprecated
public class WtcPermHelper {

    /**
     * Records the request arguments and the final pair as JSON, for tracing which organizations a
     * user was granted.
     */
    private static final Log logger = LogFactory.getLog(WtcPermHelper.class);

    /**
     * 私有构造函数，防止实例化。
     */
    private WtcPermHelper() {
    }

    /**
     * 获取所有权限组织
     * 该方法已废弃，建议使用 getIntHROrgStrucViewAndUserPermOrg 方法替代。
     * 
     * @param appNumber 应用编号
     * @param pageNumber 页面编号
     * @param permissionItem 权限项
     * @return Pair 对象，左边表示是否拥有全部组织权限，右边是组织列表
     */
    @Deprecated
    public static Pair<Boolean, List<Long>> getAllPermOrg(String appNumber, String pageNumber, String permissionItem) {
        // 获取人力资源组织视图和用户权限组织的交集
        return getIntHROrgStrucViewAndUserPermOrg(appNumber, pageNumber, permissionItem);
    }

    /**
     * 获取人力资源组织视图和用户权限组织的交集
     * 取组织视图查询出的人力资源组织类型的结构树，与用户的权限组织取交集，然后排除掉没有被包含在组织视图中的权限组织
     * 
     * @param appNumber 应用编号
     * @param pageNumber 页面编号
     * @param permissionItem 权限项
     * @return 包含组织交集的 Pair 对象，左边表示是否拥有全部组织权限，右边是组织列表
     */
    public static Pair<Boolean, List<Long>> getIntHROrgStrucViewAndUserPermOrg(String appNumber, String pageNumber, String permissionItem) {
        // getHasPermOrgResult logs the same three arguments again, so each call produces two
        // identical entries.
        logger.info("appNumber:{},pageNumber:{},permissionItem:{}", appNumber, pageNumber, permissionItem);
        // 获取指定权限项的允许组织结果
        HasPermOrgResult hasPermOrgResult = getHasPermOrgResult(appNumber, pageNumber, permissionItem);
        // 查询人力资源类型的组织结构
        List<Long> orgList = queryHRStructureOrgByAppID();
        // 取出权限组与组织视图的交集
        return takeOrgIntersection(hasPermOrgResult, orgList);
    }

    /**
     * 取出权限组与组织视图的交集
     * 
     * @param hasPermOrgResult 权限组织的结果
     * @param orgList 组织结构列表
     * @return 组织交集的Pair对象，左边表示是否拥有全部组织权限，右边是交集组织列表
     */
    public static Pair<Boolean, List<Long>> takeOrgIntersection(HasPermOrgResult hasPermOrgResult, List<Long> orgList) {
        // The pair starts as (TRUE, the full view list), so a user with all-organization
        // permission gets the view's list object back unchanged.
        MutablePair<Boolean, List<Long>> pair = new MutablePair<Boolean, List<Long>>(Boolean.TRUE, orgList);
        // 没有全部组织权限时取交集
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            // 保留组织视图中有权限的组织
            List<Long> result = orgList.stream().filter(item -> hasPermOrgResult.getHasPermOrgs().contains(item))
                    .collect(Collectors.toList());
            // The flag turns FALSE whenever permission is limited, even if every view organization
            // survives the filter. For example, view [1,2,3] with permitted [1,2,3,9] gives
            // (FALSE, [1,2,3]).
            pair.setLeft(Boolean.FALSE);
            pair.setRight(result);
        }
        logger.info("HRStructureTreeOrgHelper.takeOrgIntersection.Pair : {}", SerializationUtils.toJsonString(pair));
        return pair;
    }

    /***************************
     * 查询人力资源类型组织视图中的组织
     * 
     * @return 组织视图中的组织列表
     ***************************/
    public static List<Long> queryHRStructureOrgByAppID() {
        // Takes no application argument and always uses the default HR view.
        return queryDefaultHRStructureOrg();
    }

    /***************************
     * 取默认组织视图编码为人力资源类型的组织
     * 
     * @return 默认组织视图中的组织列表
     ***************************/
    public static List<Long> queryDefaultHRStructureOrg() {
        // Goes from schema ID to schema record to that record's id, then to the organizations
        // under that view.
        DynamicObject dynamicObject = queryDefaultHRStructureDynamicObject();
        return queryHRStructureOrg(dynamicObject.getLong("id"));
    }

    /***************************
     * 利用组织视图ID获取组织视图中的组织
     * 
     * @param viewId 组织视图ID
     * @return 该视图下的所有组织列表
     ***************************/
    public static List<Long> queryHRStructureOrg(long viewId) {
        // The second argument is passed as false to the platform view lookup.
        return OrgUnitServiceHelper.getAllOrgByViewId(viewId, false);
    }

    /***************************
     * 取默认组织视图编码为人力资源类型的组织
     * 
     * @return 默认组织视图的动态对象
     ***************************/
    public static DynamicObject queryDefaultHRStructureDynamicObject() {
        // Reads the view schema record from the bos_org_viewschema entity by the ID found for type
        // "26".
        long defaultHRViewSchemaID = getDefaultHRViewSchemaID();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_org_viewschema");
        return hrBaseServiceHelper.queryOne((Object)defaultHRViewSchemaID);
    }

    /***************************
     * 利用视图类型获取对应的组织视图ID 26:人力资源
     * 
     * @return 人力资源类型的组织视图ID
     ***************************/
    public static long getDefaultHRViewSchemaID() {
        return OrgUnitServiceHelper.getViewIdByType("26");
    }

    /**
     * 获取权限组织结果
     * 根据权限项获取用户的权限组织结果
     * 
     * @param appNumber 应用编号
     * @param pageNumber 页面编号
     * @param permissionItem 权限项
     * @return 权限组织的结果 HasPermOrgResult
     */
    public static HasPermOrgResult getHasPermOrgResult(String appNumber, String pageNumber, String permissionItem) {
        logger.info("appNumber:{},pageNumber:{},permissionItem:{}", appNumber, pageNumber, permissionItem);
        // The user comes from the current request context, so the result always applies to the
        // calling user.
        long userId = RequestContext.get().getCurrUserId();
        String appId = getAppIdByAppNumber(appNumber);
        // 从页面编码中获取实体编码
        String entityNum = getEntityNumber(pageNumber);
        HasPermOrgResult permOrgRange;
        // A null item falls back to the fixed item "47150e89000000ac", so only one permission
        // query runs in that case.
        if (permissionItem == null || HRStringUtils.equals(permissionItem, "47150e89000000ac")) {
            permOrgRange = getAllPermOrg(userId, appId, entityNum, "47150e89000000ac");
        } else {
            // Reads the permission items declared on the page's entity to decide whether a second
            // check against the fixed item is needed.
            Set<String> entityPermSetByNumber = getEntityPermSetByNumber(entityNum);
            permOrgRange = getAllPermOrg(userId, appId, entityNum, permissionItem);
            // Only entities that declare the fixed item have the requested item's range narrowed
            // by it.
            if (entityPermSetByNumber.contains("47150e89000000ac")) {
                HasPermOrgResult viewPerm = getAllPermOrg(userId, appId, entityNum, "47150e89000000ac");
                // If the requested item grants all organizations, the fixed item's list is used as
                // it is. Otherwise the requested organizations are kept only if the fixed item
                // allows them too. Example: requested [1,2,3] and fixed [2,3,4] give [2,3], while
                // a fixed item with all-organization permission keeps [1,2,3]. The new result has
                // all-organization permission only when both items do.
                List<Long> hasPermOrgs = permOrgRange.hasAllOrgPerm() ? viewPerm.getHasPermOrgs() : permOrgRange.getHasPermOrgs().stream()
                        .filter(org -> viewPerm.hasAllOrgPerm() || viewPerm.getHasPermOrgs().contains(org)).collect(Collectors.toList());
                // 构建一个新的 HasPermOrgResult 对象，包含过滤后的组织列表
                permOrgRange = new HasPermOrgResultImpl(permOrgRange.hasAllOrgPerm() && viewPerm.hasAllOrgPerm(), hasPermOrgs);
            }
        }
        return permOrgRange;
    }

    // 以下是一系列辅助方法，用于获取应用编号、实体编号、权限集合和权限组织结果

    public static String getAppIdByAppNumber(String appNumber) {
        // Turns the app number into the app ID that the permission service expects.
        return AppMetadataCache.getAppInfo(appNumber).getId();
    }

    public static String getEntityNumber(String pageNumber) {
        // The page's form config names the entity type, and permissions are checked against that
        // entity rather than the page.
        return FormMetadataCache.getFormConfig(pageNumber).getEntityTypeId();
    }

    public static Set<String> getEntityPermSetByNumber(String formId) {
        return EntityMetadataCache.getPermissionItems(formId);
    }

    public static HasPermOrgResult getAllPermOrg(long userId, String appId, String entityNum, String permissionItem) {
        // Overloads the three-argument getAllPermOrg, but queries the platform directly for one
        // user, app, entity and item.
        return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, permissionItem);
    }

}
