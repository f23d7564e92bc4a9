/*
 * Maps the IHRCSMService calls onto remote calls into the hrcs app. Each service method forwards
 * its arguments, sometimes after converting them, to a named method on one of four hrcs
 * interfaces: data permission, business data permission, privacy and prompt. It then casts the
 * untyped reply to its declared return type. No state is kept between calls, so the methods can be
 * used in any order. Most calls go through WTCServiceHelper.invokeHRMPService, while the two
 * privacy-signing calls use HRMServiceHelper with an explicit argument array.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * HRCS mservice 实现
 */

public class HRCSMServiceImpl implements IHRCSMService {

    /**
     * Returns the instance held by the application context, looked up through WTCAppContextHelper,
     * instead of constructing a new one.
     */
    public static HRCSMServiceImpl getInstance(){
        return WTCAppContextHelper.getBean(HRCSMServiceImpl.class);
    }

    @Override
    public QFilter getDataRule(Long userId, String appId, String entityId, String permItemId, Map<String, Object> customParam) {
        // Unlike getDataRuleForBdProp and matchDataRule, the appId is passed on unconverted and a
        // null customParam is sent as null.
        return (QFilter) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRule", userId, appId, entityId, permItemId, customParam);
    }

    @Override
    public QFilter getDataRuleForBdProp(Long userId, String appId, String entityId, String bdPkgPath, String permItemId, Map<String, Object> customParam) {
        // The app number is first turned into the app's id through AppMetadataCache, and a null
        // customParam is replaced by an empty map, so the remote side always receives a map.
        return (QFilter) WTCServiceHelper
                .invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRuleForBdProp",
                        userId, AppMetadataCache.getAppInfo(appId).getId(), entityId, bdPkgPath, permItemId, customParam == null ? Collections.emptyMap() : customParam);
    }

    @Override
    public Map<Object, Boolean> matchDataRule(Long userId, String appId, String entityId, String permItemId, QFilter matchFilter, Map<String, Object> customParam) {
        // Same app-id conversion and null-to-empty-map rule as getDataRuleForBdProp. The reply is
        // cast through a raw Map, so its key and value types are not checked here.
        return (Map) WTCServiceHelper
                .invokeHRMPService("hrcs", "IHRCSDataPermissionService", "matchDataRule", userId,
                        AppMetadataCache.getAppInfo(appId).getId(), entityId, permItemId, matchFilter, customParam == null ? Collections.emptyMap() : customParam);
    }

    @Override
    public List<String> queryPromptForString(String entityId, String fieldId, DynamicObject dataEntity) {
        return (List<String>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "queryPromptForString", entityId, fieldId, dataEntity);
    }

    @Override
    public Map<String, Map<String, Set<String>>> batchQueryPromptForString(Map<String, Set<String>> fieldIdsMapping, Map<String, DynamicObject> dataEntities) {
        // Calls the same remote method name as queryPromptForString and differs only in its
        // argument list: two maps instead of an entity, a field and a data entity.
        return (Map<String, Map<String, Set<String>>>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "queryPromptForString", fieldIdsMapping, dataEntities);
    }

    @Override
    public List<String> queryPromptContent(String entityId, String fieldId, DynamicObject dataEntity) {
        return (List<String>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "queryPromptContent", entityId, fieldId, dataEntity);
    }

    @Override
    public Map<String, Map<String, Set<String>>> batchQueryPromptContent(Map<String, Set<String>> fieldIdsMapping, Map<String, DynamicObject> dataEntities) {
        // Like the batch prompt query above, this reuses the single-entity method name
        // queryPromptContent with the two-map argument list.
        return (Map<String, Map<String, Set<String>>>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "queryPromptContent", fieldIdsMapping, dataEntities);
    }

    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgSet(String appId, String entityId, String permItemId, String adminOrgPropertyName) {
        // The user comes from the current RequestContext rather than from a parameter, so the
        // result depends on who is making the request.
        long currentUserId = RequestContext.get().getCurrUserId();
        return (AuthorizedOrgResult) WTCServiceHelper
                .invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet", currentUserId, appId, entityId,
                        permItemId, adminOrgPropertyName);
    }

    @Override
    public boolean isIgnoreEntityDataRule(String appId, String entityId) {
        // The reply is unboxed to a primitive boolean, so a null reply raises a
        // NullPointerException at this cast.
        return (boolean) WTCServiceHelper
                .invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "isIgnoreEntityDataRule", appId, entityId);
    }


    @Override
    public AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSub(Long userId, String appId, String entityNumber, String permItem, String propertyKey) {
        return (AuthorizedOrgResultWithSub) WTCServiceHelper
                .invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsWithSub", userId, appId, entityNumber,
                        permItem, propertyKey);
    }

    @Override
    public Object[] setExecStatueCompletedBatch(String bizAppId, String dataSubjectIdType, List<String> dataSubjectIds, Date actualExecDate) {
        return (Object[]) WTCServiceHelper
                .invokeHRMPService("hrcs", "IHRCSPrivacyService", "setExecStatueCompletedBatch", bizAppId, dataSubjectIdType, dataSubjectIds,
                        actualExecDate);
    }

    @Override
    public DynamicObject[] getPrivacyRelation(String entityNumber, String dataSubjectIdType) {
        return (DynamicObject[]) WTCServiceHelper
                .invokeHRMPService("hrcs", "IHRCSPrivacyService", "getPrivacyRelation", entityNumber, dataSubjectIdType);
    }

    /**
     * 获取隐私协议签署清单
     * @param dto 查询参数
     * @return 签署清单
     */
    @Override
    public Map<String, Object> getPrivacySigningList(Map<String, Object> dto) {
        // Calls HRMServiceHelper directly and wraps dto in a one-element array, so the map reaches
        // the remote method as its single argument.
        return (Map<String, Object>) HRMServiceHelper
                .invokeHRMPService("hrcs", "IHRCSPrivacyService", "getPrivacySigningList", new Object[] {dto});
    }

    /**
     * 隐私协议签署
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> signPrivacy(List<Map<String, Object>> agreements) {
        // Same call shape as getPrivacySigningList: the agreement list is sent as the only element
        // of the argument array.
        Map<String, Object> resultMap = (Map<String, Object>) HRMServiceHelper
                .invokeHRMPService("hrcs", "IHRCSPrivacyService", "signPrivacy", new Object[] {agreements});
        return resultMap;
    }

    @Override
    public String getPromptContentById(Long id) {
        // The remote method is named getContent rather than getPromptContentById, and the id is
        // its only argument.
        return (String) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "getContent", id);
    }

}
