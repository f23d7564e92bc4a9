package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;

public interface IHRCSMService {
    String APP_ID = "hrcs";
    String HBPM_IHRCSDATAPERMISSIONSERVICE = "IHRCSDataPermissionService";
    String FUNCTION_GETDATARULE = "getDataRule";
    String FUNCTION_GETDATARULEFORBDPROP = "getDataRuleForBdProp";
    String FUNCTION_MATCHDATARULE = "matchDataRule";
    String HBPM_IHRCSSERVICE = "IHRCSService";
    String FUNCTION_QUERYPROMPTFORSTRING = "queryPromptForString";
    String FUNCTION_QUERYPROMPTCONTENT = "queryPromptContent";
    String FUNCTION_QUERYPROMPTCONTENTBYID = "getContent";
    String HBPM_IHRCSBIZDATAPERMISSIONSERVICE = "IHRCSBizDataPermissionService";
    String FUNCTION_GETAUTHORIZEDADMINORET = "getAuthorizedAdminOrgSet";
    String FUNCTION_ISIGNOREENTITYDATARULE = "isIgnoreEntityDataRule";
    String FUNCTION_GETAUTHORIZEDADMINORGSWITHSUB = "getAuthorizedAdminOrgsWithSub";
    String HBPM_IHRCSPRIVACYSERVICE = "IHRCSPrivacyService";
    String FUNCTION_SETEXECSTATUECOMPLETEDBATCH = "setExecStatueCompletedBatch";
    String FUNCTION_GETPRIVACYRELATION = "getPrivacyRelation";
    String FUNCTION_SIGNPRIVACY = "signPrivacy";
    String FUNCTION_GETPRIVACYSIGNINGLIST = "getPrivacySigningList";

    /**
     * 获取数据隐私规则，即根据入参实体获取用户的数据权限，组装成QFilter返回。
     * @param personId 人员信息id
     * @param appId 业务实体所属应用ID
     * @param formId 业务实体编码
     * @param permItemId 权限项ID
     * @param params 扩展参数
     * @return 用户有权查看的入参实体的数据范围，返回的QFilter中，字段固定为model.id。
     */
    QFilter getDataRule(Long personId, String appId, String formId, String permItemId, Map<String, Object> params);

    /**
     * 获取基础属性权限规则，即根据入参实体获取用户的基础属性数据权限，组装成QFilter返回。
     * @param personId 人员信息id
     * @param appId 业务实体所属应用ID
     * @param formId 业务实体编码
     * @param permItemId 权限项ID
     * @param bdProp 基础属性字段
     * @param params 扩展参数
     * @return 用户有权查看的入参实体的数据范围，返回的QFilter中，字段固定为根据入参bdProp
     */
    QFilter getDataRuleForBdProp(Long personId, String appId, String formId, String permItemId,
                                    String bdProp, Map<String, Object> params);

    /**
     * 根据用户数据权限规则，判断业务数据是否有相应权限
     * @param personId 人员信息id
     * @param appId 业务实体所属应用ID
     * @param formId 业务实体编码
     * @param permItemId 权限项ID
     * @param bizQFilter 待校验的业务数据QFilter, 字段固定为model.id
     * @param params 扩展参数
     * @return Map<Object,Boolean> key : 业务数据ID，value: 此业务数据是否有对应权限
     */
    Map<Object, Boolean> matchDataRule(Long personId, String appId, String formId, String permItemId,
                                              QFilter bizQFilter, Map<String, Object> params);

    /**
     * 获取单条基础资料文本属性字段信息
     * @param appId 业务实体所属应用ID
     * @param formId 业务实体编码
     * @param baseDataDy 需要获取文本属性的基础资料DynamicObject对象
     * @return 基础资料属性文本
     */
    List<String> queryPromptForString(String appId, String formId, DynamicObject baseDataDy);

    /**
     * 批量获取基础资料文本属性字段信息
     * @param formIdAndPrompFieldsMap 业务实体编码，文本属性字段集合
     * @param entityNumberAndBaseDYsMap 业务实体编码，需要获取文本属性的基础资料DynamicObject对象集合
     * @return 需要获取文本属性的基础资料DynamicObject对象集合，基础资料属性字段及文本
     *
     * eg: formId:agehro
     *     entityNumberAndBaseDYsMap: "administrativeorg" - List<DynamicObject>[id="123456", name="组织名称"]
     *     formIdAndPrompFieldsMap: "administrativeorg" - Set<String>["name"]
     *     return: Map<String,Map<String, Set<String>>> "administrativeorg" - "123456" - ["name","组织名称"]
     */
    Map<String,Map<String, Set<String>>> batchQueryPromptForString(Map<String, Set<String>> formIdAndPrompFieldsMap,
                                                                          Map<String, DynamicObject> entityNumberAndBaseDYsMap);

    /**
     * 获取单条基础资料全部属性字段信息
     * @param appId 业务实体所属应用ID
     * @param formId 业务实体编码
     * @param baseDataDy 需要获取全部属性的基础资料DynamicObject对象
     * @return 基础资料全部属性
     */
    List<String> queryPromptContent(String appId, String formId, DynamicObject baseDataDy);

    /**
     * 批量获取基础资料全部属性字段信息
     * @param formIdAndBaseDYsMap 业务实体编码，需要获取全部属性的基础资料DynamicObject对象集合
     * @param entityNumberAndPromptFieldsMap 业务实体编码，文本属性字段集合
     * @return 返回需要获取全部属性的基础资料DynamicObject对象集合，基础资料属性字段及文本
     */
    Map<String,Map<String, Set<String>>> batchQueryPromptContent(Map<String, Set<String>> formIdAndBaseDYsMap,
                                                                        Map<String, DynamicObject> entityNumberAndPromptFieldsMap);

    /**
     * 获取有权限的组织范围
     * @param personId 人员信息id
     * @param appId 业务实体所属应用ID
     * @param formId 业务实体编码
     * @param permItemId 权限项ID
     * @return 用户有权查看的入参实体的组织范围
     */
    AuthorizedOrgResult getAuthorizedAdminOrgSet(String personId, String appId, String formId, String permItemId);

    /**
     * 忽略实体管理范围数据隐私规则
     * @param appId 应用编码
     * @param formId 业务实体编码（仅无需管理范围校验实体）
     * @return 返回是否无需进行管理范围校验
     */
    boolean isIgnoreEntityDataRule(String appId, String formId);

    /**
     * 获取有权限的组织范围（包含下级）
     * @param personId 人员信息id
     * @param appId 业务实体所属应用ID
     * @param formId 业务实体编码
     * @param permItemId 权限项ID
     * @param sorg 业务状态组织
     * @return 用户有权查看的入参实体的组织范围，含下级组织
     */
    AuthorizedOrgResultWithSub getAuthorizedAdminOrgsWithSub(Long personId, String appId, String formId, String permItemId, String sorg);

    /**
     * 批量更新签署状态为已执行并设置生效日期
     * @param appId 应用编码
     * @param serial 服务编码(devPortalUrl)
     * @param configIds 配置id
     * @param effectdate 生效日期
     * @return 结果成功返回success = true
     */
    Object[] setExecStatueCompletedBatch(String appId, String serial, List<String> configIds, Date effectdate);


    /**
     * 根据条件模型查询关联人员和组织
     * @param appId 应用编码
     * @param serial 服务编码(devPortalUrl)
     * @return 结果
     */
    DynamicObject[] getPrivacyRelation(String appId, String serial);

    /**
     * 根据人员、组织、接收人类型、隐私模型编码查询待签人员
     * @param params {appId,serial,receiverType,emptubaseinfoIds,sigourcedata}
     * @return 数据隐私待签人员实体数据{datas:DataEntityCollection,totalRows:int}发送消息false
     */
    Map<String, Object> getPrivacySigningList(Map<String, Object> params);

    /**
     * 设置签署状态为已签署并设置签署时间
     * @param signList {[configId,datavalue]}
     * @return 结果
     */
    Map<String, Object> signPrivacy(List<Map<String, Object>> signList);


    /**
     * 根据id查询基础资料文本
     * @param dataId 基础资料参数
     * @return 基础资料文本数据
     */
    String getPromptContentById(Long dataId);
}
