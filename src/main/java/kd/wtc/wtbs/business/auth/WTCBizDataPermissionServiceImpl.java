/*
 * Answers organisation-permission questions for the current or a given user by calling the
 * platform permission helper and narrowing what it returns. Each permission result either grants
 * all organisations or lists the permitted org IDs. The public methods turn that into a query
 * filter, a single preferred org ID, a list of admin org IDs, or an intersection with the
 * organisations of the default HR structure view. The HR-view path first builds the permission
 * result, then loads the view's organisations and then intersects the two. One shared instance is
 * taken from the application context when the class loads.
 */
package kd.wtc.wtbs.business.auth;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.HasPermOrgResultImpl;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.WTCInvokeServiceHelper;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.tuple.MutablePair;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

/**
 * @Description 业务数据权限接口实现类
 */
public class WTCBizDataPermissionServiceImpl implements IWTCBizDataPermissionService {
    private static final Log LOGGER = LogFactory.getLog(WTCBizDataPermissionServiceImpl.class);

    /**
     * Resolved once during class initialisation, and getInstance returns this bean rather than a
     * new object, so callers share one instance.
     */
    private static final WTCBizDataPermissionServiceImpl INSTANCE = WTCAppContextHelper.getBean(WTCBizDataPermissionServiceImpl.class);

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public HasPermOrgResult getAllPermOrgs(String appId, String entityName) {
        // Uses the default permission item ID, so this overload returns the orgs permitted under
        // that item for the current user.
        return getAllPermOrgs(appId, entityName, "47150e89000000ac");
    }

    @Override
    public HasPermOrgResult getAllPermOrgs(String appId, String entityName, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityName, permItemId);
    }

    @Override
    public QFilter getAllPermOrgsWithOrgKey(String appNumber, String entityNumber, String orgIdName) {
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        QFilter orgFilter = null;
        HasPermOrgResult allPermOrg = getAllPermOrgs(appId, entityNumber);
        // A null result is handled the same way as a result that grants nothing.
        if (allPermOrg == null || (!allPermOrg.hasAllOrgPerm()
                && WTCCollections.isEmpty(allPermOrg.getHasPermOrgs()))) {
            // 无有权组织时不返回任何数据
            orgFilter = new QFilter(orgIdName, "=", 0L);
        } else if (!allPermOrg.hasAllOrgPerm()) {
            orgFilter = new QFilter(orgIdName, "in", allPermOrg.getHasPermOrgs());
        }
        // Null means the user holds all-org permission and no org restriction applies.
        // WTCDataPermissionServiceImpl.getDataRule then returns only the rule filter. Example:
        // permitted [3,5] gives "org in (3,5)".
        return orgFilter;
    }

    @Override
    public HasPermOrgResult getAllPermOrg(long userId, String appId, String entityNum, String permissionItem) {
        return PermissionServiceHelper.getAllPermOrgs(userId,appId,entityNum,permissionItem);
    }

    @Override
    public List<Long> getPermAdminOrgIds(String appId, String entityId, String permKey, String permItemId, boolean isEnabled) {
        // Only superusers get the full admin org list, and isEnabled is passed only on that
        // branch. Other users get the authorized set for the given permission key and item.
        boolean superUser = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
        // 超管的全部行政组织可用
        if (superUser) {
            return WTCInvokeServiceHelper.getAllAdminOrgIds(isEnabled);
        }
        AuthorizedOrgResult authorizedOrgResult = WTCInvokeServiceHelper.getAuthorizedAdminOrgSet(appId, entityId, permItemId, permKey);
        return authorizedOrgResult.getHasPermOrgs();
    }

    @Override
    public long getUserHasPerOrgId(String entityName, String appNumber) {
        long userOrgID = RequestContext.get().getOrgId();
        // The organisations of view 26 are the candidate set. If it is empty, 0 is returned before
        // any permission lookup.
        final List<Long> allOrgList = OrgUnitServiceHelper.getAllOrgByViewId(26L, false);
        LOGGER.info("getUserHasPerOrgId_{}_{}, userOrgID={}", entityName, allOrgList.size(), userOrgID);
        if (WTCCollections.isEmpty(allOrgList)) {
            return 0;
        }
        HasPermOrgResult hasOrg = PermissionServiceHelper
                .getAllPermOrgs(RequestContext.get().getCurrUserId(), "26"
                        , AppMetadataCache.getAppInfo(appNumber).getId(), entityName, "47150e89000000ac");
        Set<Long> allOrg = Sets.newHashSet(allOrgList);
        // The current org wins only if it is in the view and is permitted, either through all-org
        // permission or by appearing in the permitted list.
        boolean hasUserCurOrg = (allOrg.contains(userOrgID) && hasOrg.hasAllOrgPerm()) ||
                (allOrg.contains(userOrgID) && WTCCollections.isNotEmpty(hasOrg.getHasPermOrgs()) && hasOrg.getHasPermOrgs().contains(userOrgID));
        if (hasUserCurOrg) {
            return userOrgID;
        } else if (hasOrg.hasAllOrgPerm()) {
            // With all-org permission but the current org outside the view, the smallest org ID in
            // the view is returned.
            return allOrg.stream().min(Long::compareTo).orElse(0L);
        } else if (WTCCollections.isNotEmpty(hasOrg.getHasPermOrgs())) {
            // Here the minimum is taken over the permitted list itself. Example: current org 7,
            // view {3,7,9}, permitted [9,3] gives 3.
            return hasOrg.getHasPermOrgs().stream().min(Long::compare).orElse(0L);
        } else {
            return 0;
        }

    }

    @Override
    public Pair<Boolean, List<Long>> getAllPermOrg(String appNumber, String pageNumber, String permissionItem) {
        return this.getIntHROrgStrucViewAndUserPermOrg(appNumber, pageNumber, permissionItem);
    }
    
    /**
     * Builds the permission result first, then loads the organisations of the HR structure view,
     * and then intersects them.
     */
    private Pair<Boolean, List<Long>> getIntHROrgStrucViewAndUserPermOrg(String appNumber,String pageNumber, String permissionItem) {
        LOGGER.info("appNumber:{},pageNumber:{},permissionItem:{}", appNumber, pageNumber, permissionItem);
        HasPermOrgResult hasPermOrgResult = getHasPermOrgResult(appNumber, pageNumber,permissionItem);
        List<Long> orgList = this.queryHRStructureOrgByAppID();
        return this.takeOrgIntersection(hasPermOrgResult, orgList);
    }

    /**
     * Example: view [1,2,3] and permitted [3,1,8] give (false, [1,3]), keeping the view's order.
     * With all-org permission the pair is (true, view list), holding the same list object that was
     * passed in.
     */
    private Pair<Boolean, List<Long>> takeOrgIntersection(HasPermOrgResult hasPermOrgResult,
            List<Long> orgList) {
        MutablePair<Boolean, List<Long>> pair = new MutablePair<>(Boolean.TRUE, orgList);
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            final List<Long> result = orgList.stream().filter(
                            item -> hasPermOrgResult.getHasPermOrgs().contains(item))
                    .collect(Collectors.toList());
            pair.setLeft(Boolean.FALSE);
            pair.setRight(result);
        }
        LOGGER.info("HRStructureTreeOrgHelper.takeOrgIntersection.Pair : {}",
                WTCSerializationUtils.toJsonString(pair));
        return pair;
    }
    
    private List<Long> queryHRStructureOrgByAppID() {
        return this.queryDefaultHRStructureOrg();
    }

    private List<Long> queryDefaultHRStructureOrg() {
        DynamicObject dynamicObject = this.queryDefaultHRStructureDynamicObject();
        // The view schema row is looked up by the ID from getViewIdByType, and its "id" field is
        // used as the view ID for the org query.
        return this.queryHRStructureOrg(dynamicObject.getLong("id"));
    }

    private List<Long> queryHRStructureOrg(long viewId) {
        return OrgUnitServiceHelper.getAllOrgByViewId(viewId, false);
    }

    private DynamicObject queryDefaultHRStructureDynamicObject() {
        long defaultHRViewSchemaID = this.getDefaultHRViewSchemaID();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(
                "bos_org_viewschema");
        return hrBaseServiceHelper.queryOne(defaultHRViewSchemaID);
    }

    private long getDefaultHRViewSchemaID() {
        return OrgUnitServiceHelper.getViewIdByType("26");
    }

    private HasPermOrgResult getHasPermOrgResult(String appNumber, String pageNumber, String permissionItem) {
        LOGGER.info("appNumber:{},pageNumber:{},permissionItem:{}", appNumber, pageNumber, permissionItem);
        long userId = RequestContext.get().getCurrUserId();
        String appId = getAppIdByAppNumber(appNumber);
        String entityNum = this.getEntityNumber(pageNumber);
        // 权限项为空或为默认权限项时直接查询默认权限项的有权组织
        HasPermOrgResult hasPermOrgResult;
        // A null or default item needs a single lookup. Any other item is combined with the
        // default item below.
        if (permissionItem == null || HRStringUtils
                .equals(permissionItem, "47150e89000000ac")) {
            hasPermOrgResult = this.getAllPermOrg(userId, appId, entityNum,
                    "47150e89000000ac");
        } else {
            // The entity's declared permission items decide whether the default item also limits
            // the result.
            Set<String> entityPermSetByNumber = this.getEntityPermSetByNumber(entityNum);
            hasPermOrgResult = this.getAllPermOrg(userId, appId, entityNum, permissionItem);

            // If the entity does not declare the default item, the specific item's result is
            // returned unchanged.
            if (entityPermSetByNumber.contains("47150e89000000ac")) {
                HasPermOrgResult allPermOrgResult = this.getAllPermOrg(userId, appId, entityNum,
                        "47150e89000000ac");
                // If the specific item grants all orgs, the default item's result replaces it. If
                // the specific item is partial and the default grants all, the specific result is
                // kept.
                if (hasPermOrgResult.hasAllOrgPerm()) {
                    hasPermOrgResult = allPermOrgResult;
                } else if (!allPermOrgResult.hasAllOrgPerm()) {
                    // Both are partial, so only orgs permitted under both items stay. Example:
                    // specific [4,5,6] and default [5,6,7] give a non-all result of [5,6].
                    List<Long> orgIds = hasPermOrgResult.getHasPermOrgs().stream()
                            .filter(org -> allPermOrgResult.getHasPermOrgs().contains(org))
                            .collect(Collectors.toList());
                    hasPermOrgResult = new HasPermOrgResultImpl(false,
                            orgIds);
                }
            }
        }
        return hasPermOrgResult;
    }
    
    private String getAppIdByAppNumber(String appNumber) {
        return AppMetadataCache.getAppInfo(appNumber).getId();
    }

    private String getEntityNumber(String pageNumber) {
        return FormMetadataCache.getFormConfig(pageNumber).getEntityTypeId();
    }

    private Set<String> getEntityPermSetByNumber(String pageNumber) {
        return EntityMetadataCache.getPermissionItems(pageNumber);
    }

    @Override
    public List<Long> getSubAdminOrg(List<Long> adminOrgList) {
        // Sub-organisations are looked up as of the current date. Each returned map's "orgId"
        // value is cast to Long.
        List<Map<String, Object>> adminOrgAllSubList =
                HAOSMServiceImpl.getInstance()
                        .batchGetAllSubOrg(adminOrgList, new Date());
        List<Long> subOrgIdList = adminOrgAllSubList.stream().map(item -> (Long) item.get("orgId"))
                .collect(Collectors.toList());
        // The input IDs are appended after their sub-orgs, and duplicates are not removed.
        // Example: input [10] with subs 11 and 12 gives [11,12,10].
        subOrgIdList.addAll(adminOrgList);
        return subOrgIdList;
    }
}
