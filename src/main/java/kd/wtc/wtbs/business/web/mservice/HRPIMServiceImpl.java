/*
 * Fronts the hrpi person, employee, work-role, department-employee and charge services. Most
 * public methods forward their arguments to one named remote method through
 * WTCServiceHelper.invokeHRMPService. The id-list queries instead route their ids through
 * WTCBatchHandleUtils.batchHandleCollection with a batch size of 1000. On those batched paths, the
 * fixed arguments are packed into a small private holder, or passed alone when there is only one.
 * A private method ending in InBatches then makes the remote call for each id batch and, where the
 * reply is an array, turns it into a list. Guard clauses return an empty result without any remote
 * call when a required name, date or id list is missing.
 */
package kd.wtc.wtbs.business.web.mservice;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCBatchHandleUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 人事核心基础 mservice接口实现
 */
public class HRPIMServiceImpl implements IHRPIMService {

    /**
     * Methods that check their input log it before the check, rendering id lists as JSON and null
     * id lists as NULL, so rejected calls still leave a trace.
     */
    private static final Log LOGGER = LogFactory.getLog(HRPIMServiceImpl.class);

    /**
     * Returns the instance held by the application context, looked up through WTCAppContextHelper,
     * instead of constructing a new one.
     */
    public static HRPIMServiceImpl getInstance(){
        return WTCAppContextHelper.getBean(HRPIMServiceImpl.class);
    }

    /**
     * Bundles the filter and the attach entity name so the batch callback takes one argument
     * besides the id batch; qFilter may be null.
     */
    private static class ParamQueryAttach {
        QFilter qFilter;
        String attachEntityName;

        public ParamQueryAttach(QFilter qFilter, String attachEntityName) {
            this.qFilter = qFilter;
            this.attachEntityName = attachEntityName;
        }
    }
    /**
     * Carries everything a listIntersectInfo batch needs except the person ids. functionName
     * becomes the remote method name, and employeeIdList is sent whole with every batch rather
     * than split.
     */
    private static class ParamIntersectDataInfo {
        String functionName;
        String entityName;
        String selectProperties;
        Date gteDate;
        Date lteDate;
        List<Long> employeeIdList;
        Map<String, Object> paramMap;

        public ParamIntersectDataInfo(String functionName, String entityName, String selectProperties, Date gteDate, Date lteDate,
                                      List<Long> employeeIdList, Map<String, Object> paramMap) {
            this.functionName = functionName;
            this.entityName = entityName;
            this.selectProperties = selectProperties;
            this.gteDate = gteDate;
            this.lteDate = lteDate;
            this.employeeIdList = employeeIdList;
            this.paramMap = paramMap;
        }
    }

    /**
     * Holds the fixed parts of a listFieldsFilterInfoBatch query. qcpProperty is the property each
     * id batch is matched against, and custFilter may be null.
     */
    private static class ParamFieldsFilterInfo {
        String selectFields;
        QFilter custFilter;
        String entityName;
        String qcpProperty;

        public ParamFieldsFilterInfo(String selectFields, QFilter custFilter, String entityName, String qcpProperty) {
            this.selectFields = selectFields;
            this.custFilter = custFilter;
            this.entityName = entityName;
            this.qcpProperty = qcpProperty;
        }
    }

    /**
     * 查询人员基础信息
     *
     * @param personId 人员id
     * @return Map<String, Object> 人员信息，personId为空或0时返回空Map
     */
    @Override
    public Map<String, Object> getPersonBaseInfo(Long personId) {
        LOGGER.info("HRPIMServiceImpl.getPersonBaseInfo param personId{}", personId);
        // Both null and 0 count as no person and get an immutable empty map without a remote call.
        if (personId == null || personId == 0L) {
            return Collections.emptyMap();
        }
        return (Map<String, Object>) WTCServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonBaseInfo", personId);
    }

    /**
     * 查询数据模型ID
     *
     * @return Map<String, Object> 数据模型信息
     */
    @Override
    public Map<String, Object> getPersonModelId() {
        return (Map<String, Object>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonModelId");
    }

    /**
     * 根据用户id查询人员基础信息
     *
     * @param userIds 用户id集合
     * @return Map<String, Object> 人员信息
     */
    @Override
    public Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
        return (Map<String, Object>) WTCServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonService", "queryPersonInfoByUserIds", userIds);
    }

    /**
     * 根据人员id查询用户信息
     *
     * @param personId 人员id
     * @return Map<String, Object> 用户信息
     */
    public Map<String, Object> queryUserInfoByPersonId(Long personId) {
        // The remote method takes a map from id kind to id list, and only the person key is
        // filled, with a one-element list. A null personId is not rejected and is sent inside that
        // list.
        Map<String, List<Long>> idMaps = new HashMap<>(16);
        List<Long> personIdList = Collections.singletonList(personId);
        idMaps.put("person", personIdList);
        return (Map<String, Object>) WTCServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", idMaps);
    }

    /**
     * 批量查询人员附表信息，按1000条分批调用
     *
     * @param personIds
     * @param qFilter
     * @param attachEntityName
     * @return
     */
    @Override
    public List<Map<String, Object>> listBatchPersonAttachs(List<Long> personIds, QFilter qFilter, String attachEntityName) {
        LOGGER.info("HRPIMServiceImpl.listBatchPersonAttachs param personIds{},qFilter{},attachEntityName{}",
                personIds == null ? "NULL" : JSON.toJSONString(personIds), qFilter == null ? "NULL" : qFilter.toString(),
                attachEntityName);
        // A missing attach entity name or an empty id list gives an empty list without a remote
        // call; only qFilter may be absent.
        if (HRStringUtils.isEmpty(attachEntityName) || CollectionUtils.isEmpty(personIds)) {
            return Collections.emptyList();
        }
        ParamQueryAttach paramQueryAttach = new ParamQueryAttach(qFilter, attachEntityName);
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(16);
        // With the batch size of 1000, 2,500 ids would go out as batches of 1000, 1000 and 500.
        // What listPersonAttachInBatches returns for each batch ends up in result.
        WTCBatchHandleUtils.batchHandleCollection(result, personIds, 1000, paramQueryAttach, this::listPersonAttachInBatches);
        return result;
    }

    /**
     * Called once per batch; qFilter and the entity name are the same for every batch, and only
     * personIds changes.
     */
    private List<Map<String, Object>> listPersonAttachInBatches(List<Long> personIds, ParamQueryAttach paramQueryAttach) {
        return (List<Map<String, Object>>) WTCServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonService", "listBatchPersonAttachs", personIds, paramQueryAttach.qFilter,
                        paramQueryAttach.attachEntityName);
    }

    /**
     * 根据人员获取岗位相关信息
     *
     * @param postType
     * @param personIds
     * @return
     */
    @Override
    public List<Map<String, Object>> empPosOrgRelList(String postType, List<Long> personIds) {
        LOGGER.info("HRPIMServiceImpl.empPosOrgRelList param postType{},personIds{}", postType,
                personIds == null ? "NULL" : JSON.toJSONString(personIds));
        // No ids means an empty list without any remote call. postType is not checked and may be
        // null.
        if (CollectionUtils.isEmpty(personIds)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(16);
        // postType is the only fixed per-batch argument, so it is passed on its own without a
        // holder class.
        WTCBatchHandleUtils.batchHandleCollection(result, personIds, 1000, postType, this::empPosOrgRelListInBatches);
        return result;
    }

    @Override
    public List<Map<String, Object>> empPosOrgRelList(Long employeeId) {
        // Uses the same remote method name as the batched overload, but with the single employee
        // id as its only argument.
        List<Map<String, Object>> empPosOrgRelList = (List<Map<String, Object>>) WTCServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonService", "listEmpposorgrels", employeeId);
        return empPosOrgRelList;
    }

    private List<Map<String, Object>> empPosOrgRelListInBatches(List<Long> personIds, String postType) {
        // The remote call takes postType before the id batch, the reverse of this method's
        // parameter order, which matches the (batch, fixed argument) shape used by every callback
        // here.
        return (List<Map<String, Object>>) WTCServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonService", "listEmpposorgrels", postType, personIds);
    }

    /**
     * 根据人员ID查询日期区间内的数据表数据
     *
     * @param entityName        数据表ID
     * @param selectProperties  select属性
     * @param gteDate           开始日期
     * @param lteDate           结束日期
     * @param personIdList      人员ID
     * @param employeeIdList    员工ID
     * @param paramMap          自定义过滤
     * @return  查询结果集
     */
    @Override
    public List<DynamicObject> listIntersectDataInfo(String entityName, String selectProperties, Date gteDate, Date lteDate,
            List<Long> personIdList, List<Long> employeeIdList, Map<String, Object> paramMap) {
        // Delegates with functionName listIntersectDataInfo, which becomes the remote method name.
        return listIntersectInfo("listIntersectDataInfo", entityName, selectProperties, gteDate, lteDate, personIdList,
                employeeIdList, paramMap);
    }

    private List<DynamicObject> listIntersectInfo(String functionName, String entityName, String selectProperties, Date gteDate,
                                                  Date lteDate, List<Long> personIdList, List<Long> employeeIdList, Map<String,
            Object> paramMap) {
        LOGGER.info("HRPIMServiceImpl.listIntersectDataInfo param entityName{},selectProperties{},gteDate{},lteDate{},personIdList{}",
                entityName, selectProperties, gteDate, lteDate, personIdList == null ? "NULL" : JSON.toJSONString(personIdList));
        // Needs an entity name, both dates and at least one of the two id lists; otherwise it
        // returns an empty list without a remote call. selectProperties and paramMap are not
        // checked.
        if (HRStringUtils.isEmpty(entityName) || gteDate == null || lteDate == null
            || (CollectionUtils.isEmpty(personIdList) && CollectionUtils.isEmpty(employeeIdList))) {
            return Collections.emptyList();
        }
        ParamIntersectDataInfo paramIntersectDataInfo = new ParamIntersectDataInfo(functionName, entityName, selectProperties,
            gteDate, lteDate, employeeIdList, paramMap);
        // With only employee ids there is nothing to split, so a single call is made with the
        // empty or null person list and the whole employee list.
        if (CollectionUtils.isEmpty(personIdList)) {
            return listIntersectDataInfoInBatches(personIdList, paramIntersectDataInfo);
        }
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(16);
        // Person ids are batched by 1000, while the full employee id list rides along with every
        // batch.
        WTCBatchHandleUtils.batchHandleCollection(result, personIdList, 1000, paramIntersectDataInfo, this::listIntersectDataInfoInBatches);
        return result;
    }

    /**
     * 根据人员ID查询日期区间内的业务数据
     *
     * @param entityName        数据表ID
     * @param selectProperties  select属性
     * @param gteDate           开始日期
     * @param lteDate           结束日期
     * @param personIdList      人员ID
     * @param employeeIdList    员工ID
     * @param paramMap          自定义过滤
     * @return 查询结果集
     */
    @Override
    public List<DynamicObject> listIntersectBusinessInfo(String entityName, String selectProperties, Date gteDate, Date lteDate,
                                                         List<Long> personIdList, List<Long> employeeIdList,
                                                         Map<String, Object> paramMap) {
        // Same path as listIntersectDataInfo; only the remote method name,
        // listIntersectBusinessInfo, differs.
        return listIntersectInfo("listIntersectBusinessInfo", entityName, selectProperties, gteDate, lteDate, personIdList,
                employeeIdList, paramMap);
    }

    private List<DynamicObject> listIntersectDataInfoInBatches(List<Long> personIds, ParamIntersectDataInfo
        paramIntersectDataInfo) {
        // The remote method name is read from the holder, so this one callback serves both the
        // data query and the business query.
        DynamicObject[] dynamicObjects = (DynamicObject[]) WTCServiceHelper
            .invokeHRMPService("hrpi", "IHRPIPersonSyncService",
                paramIntersectDataInfo.functionName, paramIntersectDataInfo.entityName, paramIntersectDataInfo.selectProperties,
                paramIntersectDataInfo.gteDate, paramIntersectDataInfo.lteDate, personIds, paramIntersectDataInfo.employeeIdList,
                paramIntersectDataInfo.paramMap);
        // The array reply is turned into a List to match the callback's return type.
        return Arrays.stream(dynamicObjects).collect(Collectors.toList());
    }

    /**
     * 根据人员ID查询日期区间内的社保工龄和工龄信息
     *
     * @param gteDate        开始日期
     * @param lteDate        结束日期
     * @param personIdList   人员ID
     * @return 查询结果集
     */
    @Override
    public List<Map<String, Object>> listIntersectDataSocialworkageAndServicelengthInfo(Date gteDate, Date lteDate, List<Long> personIdList) {
        LOGGER.info("HRPIMServiceImpl.listIntersectDataSocialworkageAndServicelengthInfo param gteDate{},lteDate{},personIdList{}",
                gteDate, lteDate, personIdList == null ? "NULL" : JSON.toJSONString(personIdList));
        // Missing dates or an empty id list give an empty list. Otherwise the ids are sent in one
        // call with no batching.
        if (gteDate == null || lteDate == null || CollectionUtils.isEmpty(personIdList)) {
            return Collections.emptyList();
        }

        return (List<Map<String, Object>>) WTCServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listIntersectDataSocialworkageAndServicelengthInfo", gteDate, lteDate,
                        personIdList);
    }

    /**
     * 查询实体指定属性
     *
     * @param selectFields 属性
     * @param custFilter   过滤条件
     * @param entityName   实体id
     * @return DynamicObject[]
     */
    @Override
    public DynamicObject[] listFieldsFilterInfo(String selectFields, QFilter custFilter, String entityName) {
        LOGGER.info("HRPIMServiceImpl.listFieldsFilterInfo param selectFields{},custFilter{},entityNam,entityName{}", selectFields,
                custFilter == null ? "" : custFilter.toString(), entityName);
        // An empty entity name or field list gives a zero-length array rather than null, and a
        // null custFilter is passed on unchanged.
        if (HRStringUtils.isEmpty(entityName) || HRStringUtils.isEmpty(selectFields)) {
            return new DynamicObject[0];
        }
        return (DynamicObject[]) WTCServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listFieldsFilterInfo", selectFields, custFilter, entityName);
    }

    /**
     * 根据id批量获取实体记录
     * @param ids
     * @param entityName
     * @return
     */
    @Override
    public List<DynamicObject> listInfoById(List<Long> ids, String entityName) {
        LOGGER.info("HRPIMServiceImpl.listInfoById param ids{},entityName{}", ids == null ? "NULL" : JSON.toJSONString(ids), entityName);
        // Unlike the other batched queries, there is no empty-input check before the helper is
        // called. Each batch asks for records of entityName by id.
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(16);
        WTCBatchHandleUtils.batchHandleCollection(result, ids, 1000, entityName, this::listInfoByIdInBatches);
        return result;
    }

    private List<DynamicObject> listInfoByIdInBatches(List<Long> ids, String entityName) {
        DynamicObject[] dynamicObjects = (DynamicObject[]) WTCServiceHelper
            .invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listInfoById", ids, entityName);
        // A null reply is treated as no records, so that batch contributes an empty list instead
        // of failing in Arrays.stream.
        if (dynamicObjects == null) {
            return Collections.emptyList();
        }
        return Arrays.stream(dynamicObjects).collect(Collectors.toList());
    }

    /**
     * 获取指定多条记录
     *
     * @param qcpProperty    依赖的属性
     * @param propertyIdList 属性的id列表
     * @param selectFields   查询的属性
     * @param custFilter     自定义过滤器
     * @param entityName     实体的number
     * @return
     */
    @Override
    public List<DynamicObject> listFieldsFilterInfoBatch(String qcpProperty, List<Long> propertyIdList, String selectFields,
                                                QFilter custFilter, String entityName) {
        LOGGER.info("HRPIMServiceImpl.listFieldsFilterInfoBatch param qcpProperty {},propertyIdList{},selectFields{},custFilter{},"
                + "entityName{}", qcpProperty, propertyIdList == null ? "NULL" : JSON.toJSONString(propertyIdList), selectFields,
                custFilter == null ? "" : custFilter.toString(), entityName);
        // The id list, qcpProperty, selectFields and entityName must all be present; only
        // custFilter is optional.
        if (CollectionUtils.isEmpty(propertyIdList) || HRStringUtils.isEmpty(qcpProperty) || HRStringUtils.isEmpty(selectFields)
                || HRStringUtils.isEmpty(entityName)) {
            return Collections.emptyList();
        }
        ParamFieldsFilterInfo paramFieldsFilterInfo = new ParamFieldsFilterInfo(selectFields, custFilter, entityName, qcpProperty);
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(16);
        // Each batch of up to 1000 property ids gets its own filter, built in
        // listFieldsFilterInfoInBatches.
        WTCBatchHandleUtils.batchHandleCollection(result, propertyIdList, 1000, paramFieldsFilterInfo, this::listFieldsFilterInfoInBatches);
        return result;
    }

    private List<DynamicObject> listFieldsFilterInfoInBatches(List<Long> ids, ParamFieldsFilterInfo paramFieldsFilterInfo) {
        // A fresh filter is built for each batch: for ids 7, 8 and 9 it reads qcpProperty in (7,
        // 8, 9), and custFilter, if given, is then ANDed onto it.
        QFilter qFilter = new QFilter(paramFieldsFilterInfo.qcpProperty, "in", ids);
        if (paramFieldsFilterInfo.custFilter != null) {
            // The return value of and is not kept, so this depends on and extending qFilter
            // itself. The same custFilter object is combined into every batch's filter.
            qFilter.and(paramFieldsFilterInfo.custFilter);
        }
        // Calls the same remote listFieldsFilterInfo as the unbatched method, but sends the
        // per-batch id filter in place of custFilter.
        DynamicObject[] dynamicObjects = (DynamicObject[]) WTCServiceHelper.invokeHRMPService("hrpi","IHRPIPersonSyncService",
                        "listFieldsFilterInfo", paramFieldsFilterInfo.selectFields, qFilter, paramFieldsFilterInfo.entityName);
        return Arrays.stream(dynamicObjects).collect(Collectors.toList());
    }


    /**
     * 根据部门员工关系ID获取直接上级汇报关系信息
     *
     * @param depempId 部门员工关系ID
     * @return key为部门员工关系ID，value为汇报关系集合
     */
    @Override
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depempId) {
        return (Map<Long, List<Map<String, Object>>>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIWorkRoleService",
                "getDirectSuperiorByDepempId", depempId);
    }

    /**
     * 根据行政组织id获取行政组织的主管
     *
     * @param orgIds 组织id
     */
    @Override
    public List<Map<String, Object>> getMainChargeByOrg(List<Long> orgIds) {
        return (List<Map<String, Object>>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIWorkRoleService",
                "getMainChargeByOrg", orgIds);
    }

    /**
     * 根据员工Id查询员工信息
     * @param employeeId 员工Id
     */
    @Override
    public Map<String, Object> getEmpentrel(Long employeeId) {
        return (Map<String, Object>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                "getEmpentrel", employeeId);
    }

    /**
     * 批量查询人员员工信息
     * @param queryList 参数
     * @return 返回结果中key为data的内容
     */
    @Override
    public Map<String, List<DynamicObject>> listDepEmpInfo(List<Map<String, Object>> queryList) {
        Map<String, Map<String,List<DynamicObject>>> resMap = (Map<String, Map<String,List<DynamicObject>>>)
                WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIDepempService", "listDepEmpInfo", queryList);
        // Only the data entry of the reply is returned and any other keys are dropped; a null
        // reply raises a NullPointerException here.
        return resMap.get("data");
    }

    /**
     * 根据部门员工关系 获取任职信息
     * @param depempIds         部门员工信息关系id
     */
    @Override
    public List<Map<String, Object>> listEmpOrgrels(List<Long> depempIds) {
        return (List<Map<String, Object>>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIDepempService", "listEmpOrgrels", depempIds);
    }

    /**
     * 批量查询员工附表信息
     * @param employeeId
     * @param qFilter
     * @param attachEntityName
     */
    @Override
    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeId, QFilter qFilter, String attachEntityName) {
        // Unlike listBatchPersonAttachs, the employee ids go out in a single call with no empty
        // check and no batching.
        return (List<Map<String, Object>>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listBatchEmployeeAttachs", employeeId, qFilter, attachEntityName);
    }

    @Override
    public Map<Long, List<Map<String, Object>>> queryChargeByPersonId(List<Long> personIds, Date queryDate) {
        return (Map<Long, List<Map<String, Object>>>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIChargeService", "queryChargeByPersonId", personIds, queryDate);
    }
}
