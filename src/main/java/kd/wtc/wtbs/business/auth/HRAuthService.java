/*
 * Provides permission helpers for attendance data: it loads authorization-related fields of
 * attendance files and copies them onto other entities, and it builds or evaluates data-rule
 * QFilters for a user, entity and app. Attendance-file ids go through getAttFile, which queries
 * selected and aliased fields; each row is then serialized to a map and bound into an AuthFieldDTO
 * by fastjson, and the single-id, map and setAuthField variants all build on that list. Filter
 * methods call remote hrcs services or PermissionServiceHelper and combine the data rule with an
 * organization filter. The F7 filter path checks an app custom parameter, superuser status and
 * each app the entity belongs to or is published to, then ORs the per-app filters. The class keeps
 * no mutable state, and getInstance returns one instance taken from the application context.
 */
package kd.wtc.wtbs.business.auth;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.QueryEntityServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class HRAuthService {

    private static final Log LOGGER = LogFactory.getLog(HRAuthService.class);


    /**
     * Keys of the app custom parameters that needF7Auth reads; a key enables F7 restriction only
     * when its value is the string true.
     */
    public static final String PARAM_RETRIEVAL_CONFIG_F7_AUTH_ENABLE = "retrievalConfigF7AuthEnable";
    public static final String PARAM_RULE_CONDITION_F7_AUTH_ENABLE = "ruleConditionF7AuthEnable";


    /**
     * Resolved once when the class is loaded, so every getInstance call returns the same bean.
     */
    private static final HRAuthService INSTANCE = WTCAppContextHelper.getBean(HRAuthService.class);

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    @Deprecated
    private Map<String, Object> convertDynamicObjectToMap(DynamicObject dataEntity) {
        // Serializes every property, not only database columns, and includes default values, so
        // the map has an entry for each queried field even when it is unset.
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(
                dataEntity.getDynamicObjectType());
        binder.setOnlyDbProperty(false);
        binder.setSerializeDefaultValue(true);
        DcJsonSerializer jser = new DcJsonSerializer(binder);
        return jser.serializeToMap(dataEntity, null);
    }

    /**
     * 根据多行考勤档案id集合查询
     *
     * @param attfileIds
     * @return List<DynamicObject>
     */
    private List<DynamicObject> getAttFile(List attfileIds) {
        // The "as" aliases turn joined paths into flat property names such as managingscope, so
        // they come back as top-level keys when the row is serialized to a map.
        String fileField = "id,org,affiliateadminorg,empgroup,dependency,dependencytype,workplace,cmpemp.managingscope as managingscope";
        // Each name becomes an aliased path, for example "position" becomes "empposorgrel.position
        // as position".
        String empField = Stream.of("position", "job", "company", "adminorg")
                .map(ss -> "empposorgrel." + ss + " as " + ss).collect(Collectors.joining(","));
        String personField = "attperson.agreedlocation as agreedlocation";
        String selects = String.join(",", fileField, empField, personField);
        return AttFileQueryServiceImpl.getInstance().queryAttFileByIds(selects, attfileIds);
    }

    /**
     * 根据考勤档案id获取权限字段
     *
     * @param attfileId
     * @return AuthFieldDTO
     */
    public AuthFieldDTO getAuthField(long attfileId) {
        // Returns null when no attendance file exists for the id; otherwise it returns the first
        // converted result.
        List<AuthFieldDTO> authFields = getAuthField(Collections.singletonList(attfileId));
        if (CollectionUtils.isEmpty(authFields)) {
            return null;
        }
        return authFields.get(0);
    }

    /**
     * 根据多行考勤档案id集合获取权限字段
     *
     * @param attfileIds
     * @return List<AuthFieldDTO>
     */
    public List<AuthFieldDTO> getAuthField(List<Long> attfileIds) {
        // The result follows the order of the query, not of attfileIds, and ids with no matching
        // file are simply absent, so the list can be shorter than the input; the capacity is only
        // a size hint.
        List<DynamicObject> attFiles = getAttFile(attfileIds);
        List<AuthFieldDTO> list = new ArrayList<>(attfileIds.size());
        for (DynamicObject attFile : attFiles) {
            Map<String, Object> map = convertDynamicObjectToMap(attFile);
            // fastjson binds map keys to AuthFieldDTO properties by name; keys with no matching
            // property are ignored.
            AuthFieldDTO dto = new JSONObject(map).toJavaObject(AuthFieldDTO.class);
            list.add(dto);
        }
        return list;
    }

    /**
     * 根据多行考勤档案id集合获取权限字段，返回 map，key - 考勤档案id, value - AuthFieldDTO 权限字段实体对象
     *
     * @param attFileIds
     * @return Map<Long, AuthFieldDTO>
     */
    public Map<Long, AuthFieldDTO> getAuthFieldMap(List<Long> attFileIds) {
        List<AuthFieldDTO> authFieldDTOList = getAuthField(attFileIds);
        // Keyed by the DTO id; if two DTOs share an id, the merge function keeps the first one.
        return authFieldDTOList.stream().collect(Collectors
                        .toMap(AuthFieldDTO::getId, Function.identity(), (oldValue, newValue) -> oldValue));
    }

    /**
     * 为目标对象根据考勤档案id设置权限字段
     *
     * @param obj
     * @param attfileId
     */
    public void setAuthField(DynamicObject obj, long attfileId) {
        AuthFieldDTO dto = getAuthField(attfileId);
        if (dto == null) {
            return;
        }
        // The DTO is turned back into JSON so that its properties can be walked by name; only keys
        // that obj also declares as properties are set, so obj can be of any entity type and other
        // keys are skipped.
        JSONObject json = (JSONObject) JSONObject.toJSON(dto);
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            String key = entry.getKey();
            if (obj.containsProperty(key)) {
                obj.set(key, entry.getValue());
            }
        }
    }

    /**
     * @param userId
     * @param appNumber
     * @param entityNumber
     * @param perm
     * @param customParam
     * @return QFilter
     */
    @Deprecated
    public QFilter getDataRule(Long userId, String appNumber, String entityNumber, String perm,
                               Map<String, Object> customParam) {
        // Uses "org" as the organization field of the filter.
        return getDataRule(userId, appNumber, entityNumber, "org", perm, customParam);
    }

    /**
     * 获取所有有权限的组织
     */
    @Deprecated
    public QFilter getAllPermOrgs(String appNumber, String entityNumber, String orgKey) {
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        QFilter orgFilter = null;
        HasPermOrgResult allPermOrg = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, entityNumber);
        // A null result or all-organization permission leaves orgFilter null, which means no
        // organization restriction; an empty permitted set yields 1 != 1, which matches no rows.
        if (allPermOrg != null && !allPermOrg.hasAllOrgPerm()) {
            orgFilter = allPermOrg.getHasPermOrgs().isEmpty() ? new QFilter("1", "!=", 1)
                    : new QFilter(orgKey, "in", allPermOrg.getHasPermOrgs());
        }
        return orgFilter;
    }

    /**
     * 获取数据规则过滤条件
     *
     * @param userId
     * @param appNumber
     * @param entityNumber
     * @param orgKey      组织过滤字段
     * @param perm
     * @param customParam
     * @return QFilter
     */
    @Deprecated
    public QFilter getDataRule(Long userId, String appNumber, String entityNumber, String orgKey, String perm,
                               Map<String, Object> customParam) {
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        // A null customParam is replaced by an empty map before the remote hrcs call, so the
        // service never receives null for it.
        QFilter filter = (QFilter) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule",
                userId, appId, entityNumber, perm, customParam == null ? Collections.emptyMap() : customParam);
        LOGGER.info("getDateRule userId={}, appNumber={}, entityNumber={}, perm={}, orgKey={}, customParams={}, filter={}",
                userId, appNumber, entityNumber, perm, orgKey, customParam, filter);
        QFilter orgFilter = null;
        // Same organization rule as getAllPermOrgs, but scoped to this user and perm; the IN
        // filter is built on the caller's orgKey field.
        HasPermOrgResult allPermOrg = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrg(userId, appId, entityNumber, perm);
        if (allPermOrg != null && !allPermOrg.hasAllOrgPerm()) {
            orgFilter = allPermOrg.getHasPermOrgs().isEmpty() ? new QFilter("1", "!=", 1)
                    : new QFilter(orgKey, "in", allPermOrg.getHasPermOrgs());
        }
        // Null means unrestricted, so the result is null only when both parts are null; when both
        // exist they are ANDed, otherwise the non-null part is returned alone.
        if (null == filter && orgFilter == null) {
            return null;
        } else if (null != filter && orgFilter != null) {
            return filter.and(orgFilter);
        } else if (null != filter) {
            return filter;
        } else {
            return orgFilter;
        }
    }

    /**
     * 匹配实体数据规则
     *
     * @param userId
     * @param appNumber    数据对象来源应用编码
     * @param entityNumber
     * @param perm
     * @param ids          数据id的闭合集合
     * @param customParam
     * @return
     */
    public Map<Object, Boolean> matchDataRule(Long userId, String appNumber, String entityNumber, String perm,
                                              Long[] ids, Map<String, Object> customParam) {
        // Wraps the id array in an id IN filter and defers to the filter overload.
        QFilter filter = new QFilter("id", "in", ids);
        return matchDataRule(userId, appNumber, entityNumber, perm, filter, customParam);
    }

    /**
     * 匹配实体数据规则
     *
     * @param userId
     * @param appNumber    数据对象来源应用编码
     * @param entityNumber
     * @param perm
     * @param filter       过滤器
     * @param customParam
     * @return
     */
    @Deprecated
    public Map<Object, Boolean> matchDataRule(Long userId, String appNumber, String entityNumber, String perm,
                                              QFilter filter, Map<String, Object> customParam) {
        Object ret = WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "matchDataRule", userId,
                AppMetadataCache.getAppInfo(appNumber).getId(), entityNumber, perm, filter,
                customParam == null ? Collections.emptyMap() : customParam);
        LOGGER.info("matchDataRule userId={}, appNumber={}, entityNumber={}, perm={}, filter={}, customParam={}, ret={}",
                userId, appNumber, entityNumber, perm, filter, customParam, ret);
        // The remote result is cast without a check, so a value of another type fails with
        // ClassCastException at the caller's use site.
        return (Map<Object, Boolean>) ret;
    }

    /**
     * 获取基础资料属性的数据规则
     *
     * @param userId
     * @param appNumber       获取数据规则的应用编码
     * @param entityNumber
     * @param propKey         基础资料属性标识
     * @param perm
     * @param customParam
     * @return
     */
    @Deprecated
    public QFilter getDataRuleForBdProp(Long userId, String appNumber, String entityNumber, String propKey,
                                        String perm, Map<String, Object> customParam) {
        Object ret = WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRuleForBdProp",
                userId, AppMetadataCache.getAppInfo(appNumber).getId(), entityNumber, propKey, perm,
                customParam == null ? Collections.emptyMap() : customParam);
        LOGGER.info(
                "getDataRuleForBdProp userId={}, appNumber={}, entityNumber={}, propKey={}, perm={}, customParam={}, ret={}",
                userId, appNumber, entityNumber, propKey, perm, customParam, ret);
        // As above, the remote result is cast directly; a null result passes through as null.
        return (QFilter) ret;
    }

    /**
     * 获取当前用户在该实体下 常用组织 和 具有权限的组织 之中，选取一个默认的创建组织
     *
     * @param entityName
     * @param appId
     * @return long
     */
    @Deprecated
    public long getUserHasPerOrgId(String entityName, String appId) {
        // Chooses in order: the current org if it is in the view's org list and the user holds
        // all-org permission or holds it explicitly; otherwise the smallest id in the view's list
        // if all-org permission is held; otherwise the smallest permitted org id; otherwise 0.
        // Example: current org 5, view orgs {3,5,9}, no all-org permission, permitted {9,12},
        // gives 9.
        long userOrgID = RequestContext.get().getOrgId();
        List<Long> allOrgList = OrgUnitServiceHelper.getAllOrgByViewId(26L, false);
        LOGGER.info("getUserHasPerOrgId_{}_{}, userOrgID={}", entityName, allOrgList.size(), userOrgID);
        // An empty view list returns 0 before the permission service is called.
        if (WTCCollections.isEmpty(allOrgList)) {
            return 0L;
        }
        HasPermOrgResult hasOrg = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "26", AppMetadataCache.getAppInfo(appId).getId(), entityName, "47150e89000000ac");
        Set<Long> allOrg = Sets.newHashSet(allOrgList);
        // && binds tighter than ||, so each side needs the current org to be in the view list.
        boolean hasUserCurOrg = allOrg.contains(userOrgID) && hasOrg.hasAllOrgPerm() || (allOrg.contains(userOrgID) && WTCCollections.isNotEmpty(hasOrg.getHasPermOrgs()) && hasOrg.getHasPermOrgs().contains(userOrgID));
        if (hasUserCurOrg) {
            return userOrgID;
        } else if (hasOrg.hasAllOrgPerm()) {
            // The Optional always has a value here, because an empty org list returned 0 above.
            return allOrg.stream().min(Long::compareTo).get();
        } else if (WTCCollections.isNotEmpty(hasOrg.getHasPermOrgs())) {
            return hasOrg.getHasPermOrgs().stream().min(Long::compare).get();
        } else {
            return 0L;
        }
    }

    /**
     * 获取多级组织树过滤情况
     */
    public void genPermOrgResultWithSubCache(ListShowParameter listParameter, boolean isCheckIgnoreConfig, PageCache cache) {
        // The entity number comes from the customHREntityNumber parameter and falls back to the
        // form id; it is then resolved to its data entity number before any permission call.
        String permEntityId = (String) listParameter.getCustomParam("customHREntityNumber");
        if (HRStringUtils.isEmpty(permEntityId)) {
            permEntityId = listParameter.getBillFormId();
        }
        String permItemId = (String) listParameter.getCustomParam("customHRPermItemId");
        String permProKey = (String) listParameter.getCustomParam("custom_parent_f7_prop");
        permEntityId = QueryEntityServiceHelper.getDataEntityNumber(permEntityId);
        String appId = listParameter.getAppId();

        // When the entity is configured to ignore data rules, the all-org result is written under
        // perm_org_result and the method returns. The computed result below goes under
        // perm_org_result_withsub instead, so readers of the cache get one key or the other.
        if (isCheckIgnoreConfig) {
            // The cast unboxes the remote result, so a null return would throw
            // NullPointerException here.
            boolean isIgnoreDataRule = (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                    "isIgnoreEntityDataRule", new Object[]{appId, permEntityId});
            if(isIgnoreDataRule){
                AuthorizedOrgResultWithSub permResult = AuthorizedOrgResultWithSub.allOrg();
                cache.put("perm_org_result", SerializationUtils.toJsonString(permResult));
                return;
            }
        }

        long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResultWithSub permResult =
                (AuthorizedOrgResultWithSub) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                        "getAuthorizedAdminOrgsWithSub", new Object[]{userId, appId, permEntityId, permItemId, permProKey});
        cache.put("perm_org_result_withsub", SerializationUtils.toJsonString(permResult));
    }

    /**
     * 获取数据规则限定的F7下拉权限Filter，控制参数为 "retrievalConfigF7AuthEnable"
     *
     * @param entityNumber 实体编码
     * @return 如果返回为空，则不需要限权
     */
    public Optional<QFilter> getF7PermQFilterByDataRule(String entityNumber) {
        // Uses the retrieval-config parameter as the control key.
        return getF7PermQFilterByDataRule(entityNumber, PARAM_RETRIEVAL_CONFIG_F7_AUTH_ENABLE);
    }

    /**
     * 获取数据规则限定的F7下拉权限Filter
     *
     * @param entityNumber 实体编码
     * @param customParamKey 控制参数，默认两个参数值 "retrievalConfigF7AuthEnable" , "ruleConditionF7AuthEnable"
     * @return 如果返回为空，则不需要限权
     */
    public Optional<QFilter> getF7PermQFilterByDataRule(String entityNumber, String customParamKey) {
        // 判断是否需要进行F7限权，需要则走限权逻辑
        if (!needF7Auth(customParamKey)) {
            // An empty Optional means no restriction: the switch is off, the user is a superuser,
            // or no app could be resolved for the entity.
            return Optional.empty();
        }

        // 校验是否是超级管理员，是则不限权
        long userId = RequestContext.get().getCurrUserId();
        boolean isSuperUser = PermissionServiceHelper.isSuperUser(userId);
        if (isSuperUser) {
            return Optional.empty();
        }

        // 获取所有需要校验的应用编码
        List<String> checkedAppIds = getAllCheckedAppIds(entityNumber);
        if (WTCCollections.isEmpty(checkedAppIds)) {
            return Optional.empty();
        }

        QFilter dataFilter = null;
        // Filters from the apps are ORed, so access through any one app is enough. Example: app A
        // without view permission and app B with rule r give (1 != 1) OR r, which is r.
        for (String checkAppId : checkedAppIds) {
            // 校验list查询权限
            boolean hasQueryPerm = PermissionServiceHelper.hasViewPermission(userId, checkAppId, entityNumber);
            QFilter curDataFilter;
            // 无权返回1 != 1
            if (!hasQueryPerm) {
                curDataFilter = new QFilter("1", "!=", 1);
            } else {
                // 获取数据规则过滤条件
                curDataFilter = PermissionServiceHelper.getDataRule(userId, checkAppId, entityNumber,
                        "47150e89000000ac");
            }
            // A null data rule means the app places no limit, so 1 = 1 is used, and once ORed in,
            // the whole filter matches every row.
            if (null == curDataFilter) {
                curDataFilter = new QFilter("1", "=", 1);
            }
            dataFilter = null == dataFilter ? curDataFilter : dataFilter.or(curDataFilter);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPermQFilterByDataRule: entityNumber={}, appid={}, dataFilter={}", entityNumber, checkedAppIds,
                    dataFilter);
        }
        // dataFilter is never null at this point, because the app list is not empty and each pass
        // supplies a non-null filter.
        return Optional.ofNullable(dataFilter);
    }

    /**
     * 是否需要F7限权，按应用自定义参数中的控制参数判断
     *
     * @param customParamKey 控制参数，默认两个参数值 "retrievalConfigF7AuthEnable" , "ruleConditionF7AuthEnable"
     * @return true-F7下拉数据需要进行权限控制 false-不需要控制
     */
    private boolean needF7Auth(String customParamKey) {
        AppCustomParam param = new AppCustomParam();
        // The switch is always read from the custom parameters of the wtbd app, through the
        // parameter cache.
        param.setAppId(AppMetadataCache.getAppInfo("wtbd").getId());
        param.setSearchKeySet(Sets.newHashSet(customParamKey));
        Map<String, String> paramMap = SystemParamServiceHelper.loadAppCustomParameterFromCache(param);
        // 查询结果为空时不限权，否则按结果判断
        return paramMap != null && HRStringUtils.equals("true", paramMap.get(customParamKey));
    }

    /**
     * 获取需要进行权限校验的应用
     */
    private List<String> getAllCheckedAppIds(String entityNumber) {
        // 校验实体
        MainEntityType mainEntityType = getDataEntityType(entityNumber);
        // An entity whose metadata cannot be loaded yields an empty list, and the caller then
        // applies no restriction.
        if (null == mainEntityType) {
            return Collections.emptyList();
        }
        // The entity's own app comes first, then its publish apps; duplicates are not removed, so
        // an app in both places adds the same filter to the OR twice.
        List<String> checkedAppIds = new ArrayList<>(10);
        // 添加主应用编码
        checkedAppIds.add(mainEntityType.getAppId());
        // 添加公共应用编码
        PermissionControlType permissionControlType = EntityMetadataCache.getPermissionControlType(entityNumber);
        if (null != permissionControlType && WTCCollections.isNotEmpty(permissionControlType.getPublishApps())) {
            checkedAppIds.addAll(permissionControlType.getPublishApps());
        }
        return checkedAppIds;
    }

    /**
     * 直接获取元数据实体，为空则不需要
     */
    private MainEntityType getDataEntityType(String number) {
        // Any exception from the metadata lookup is swallowed and turned into null, which callers
        // treat as an unknown entity.
        try {
            return EntityMetadataCache.getDataEntityType(number);
        } catch (Exception e) {
            return null;
        }
    }

}
