package kd.wtc.wtbs.business.web.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IHRPIMService {

    String APP_ID = "hrpi";
    //hrpi 负责人服务
    String IHRP_ICHARGESERVICE = "IHRPIChargeService";
    String queryChargeByPersonId ="queryChargeByPersonId";

    //hrpi 获取人员服务
    String HRPI_PERSONSERVICE = "IHRPIPersonService";
    String PERSON_SERVICE = "IPersonService";
    String FUNCTION_GETPERSONMODELID = "getPersonModelId";
    String FUNCTION_QUERYPERSONINFOBYUSERIDS = "queryPersonInfoByUserIds";
    String FUNCTION_GETPERSONMODELIDBYUSERID = "getPersonModelIdByUserId";
    String FUNCTION_GETPERSONBASEINFO = "getPersonBaseInfo";
    String FUNCTION_LISTBATCHPERSONATTACHS = "listBatchPersonAttachs";
    String FUNCTION_EMPPOSORGRELLIST = "listEmpposorgrels";
    String FUNCTION_GETUSERIDBYPERSONINFO = "getUserIdByPersonInfo";

    //云之家获取离职历史(个税与社保界面)、在离职状态周期
    String HRPI_PERSONSYNCSERVICE = "IHRPIPersonSyncService";
    String FUNCTION_SOCIALWORKAGEANDSERVICELENGTH = "listIntersectDataSocialworkageAndServicelengthInfo";//在离职周期
    String FUNCTION_LISTINTERSECTDATAINFO = "listIntersectDataInfo";//离职历史、请假历史

    String FUNCTION_LISTINTERSECTBUSINESSINFO = "listIntersectBusinessInfo";//变动信息接口
    String FUNCTION_LISTFIELDSFILTERINFO = "listFieldsFilterInfo";//获取实体内数据

    //获取页面根据ID获取实体
    String FUNCTION_LISTINFOBYID = "listInfoById";

    //工作角色服务，根据雇员获取直接上级
    String HRPI_IHRPIWORKROLESERVICE = "IHRPIWorkRoleService";
    String FUNCTION_GETDIRECTSUPERIORBYDEPEMPID = "getDirectSuperiorByDepempId";

    //根据组织获取主负责人服务
    String FUNCTION_GETMAINCHARGEBYORG = "getMainChargeByOrg";

    /**根据雇员的全局Id获取雇员任职经历的生效版本相关的信息
     */
    String IHRPIEMPLOYEESERVICE = "IHRPIEmployeeService";
    String FUNCTION_GETEMPENTREL = "getEmpentrel";

    /**
     *根据条件获取人员信息
     */
    String IHRPIDEPEMPSERVICE = "IHRPIDepempService";
    String LISTDEPEMPINFO = "listDepEmpInfo";
    String LISTEMPORGRELS = "listEmpOrgrels";
    String LISTBATCHEMPLOYEEATTACHS = "listBatchEmployeeAttachs";

    /**
     * 获取人员基础信息
     * @param personId 人员Id
     */
    Map<String, Object> getPersonBaseInfo(Long personId);

    /**
     * 获取人员模型编码
     */
    Map<String, Object> getPersonModelId();


    /**
     * 批量根据人员用户Id获取人员信息（批量）
     * @param userIds 人员用户Id
     */
    Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds);

    /**
     * listBatchPersonAttachs
     * @param personIds 人员Id
     * @param filter 过滤器
     * @param selectFields 要查询的域
     * @return 人员附件信息
     */
    List<Map<String, Object>> listBatchPersonAttachs(List<Long> personIds, QFilter filter, String selectFields);

    /**
     * 根据人员Id获取人员任职经历相关信息
     *
     * @param filterKey 过滤Key
     * @param personIds 人员Id(s)
     * @return 人员任职经历相关信息
     */
    List<Map<String, Object>> empPosOrgRelList(String filterKey, List<Long> personIds);

    /**
     * 查询数据随着隐私雇佣状态改变
     */
    List<Map<String, Object>> empPosOrgRelList(Long empId);

    /**
     * 获取离职历史、请假历史
     * @param entityNumber 数据集编码hbp_historicalinfo hrpi_empleavetrip
     * @param beginDate 在职开始时间
     * @param endDate 在职结束时间
     * @param userIds 人员用户Id列表
     * @param originalIds 员工id列表
     * @param customFilter 请假，待休开始结束时间用
     * @return 返回值
     */
    List<DynamicObject> listIntersectDataInfo(String entityNumber, String selectFields, Date beginDate, Date endDate, List<Long> userIds, List<Long> originalIds, Map<String, Object> customFilter);

    /**
     * 获取变动信息
     * @param fgsNumber 标志
     * @param entityNumber 单据单号 ehr_empposorg
     * @param beginDate 开始时间
     * @param endDate 结束时间
     * @param userIds 人员用户Id列表
     * @param originalIds 员工id列表
     * @param selectFields 根据需求来添加字段
     * @return List<DynamicObject>
     */
    List<DynamicObject> listIntersectBusinessInfo(String fgsNumber, String entityNumber, Date beginDate, Date endDate, List<Long> userIds, List<Long> originalIds, Map<String, Object> selectFields);

    /**
     * 在离职状态  实体  hrpi_originalinfo
     * listIntersectDataInfo
     * @param beginDate 在职开始时间
     * @param endDate 在职结束时间
     * @param userIds 人员用户Id列表
     * @return
     */
    List<Map<String, Object>> listIntersectDataSocialworkageAndServicelengthInfo(Date beginDate, Date endDate, List<Long> userIds);

    /**
     * 批量查询实体字段
     * @param entityNumber 字段
     * @param originalIds id
     * @param fieldNames 实体字段
     * @param qFilters 过滤条件
     * @param orderby 排序
     * @return 返回数据
     */
    List<DynamicObject> listFieldsFilterInfoBatch(String entityNumber, List<Long> originalIds, String fieldNames, QFilter qFilters, String orderby);

    /**
     * 查询实体字段
     * @param entityNumber 实体编码
     * @param qFilter 过滤器
     * @param fieldNames 查询字段
     * @return DynamicObject[]
     */
    DynamicObject[] listFieldsFilterInfo(String entityNumber,QFilter qFilter,String fieldNames);

    /**
     * 根据页面提供ID获取实体信息。
     * @param dataIds id
     * @param entityNumber 实体编码
     * @return 返回数据
     */
    List<DynamicObject> listInfoById(List<Long> dataIds, String entityNumber);

    /**
     * 根据人员Id获取其直接上级的信息(接口返回值参数是支持多条信息的数据对象，但是同一个岗位的直接上级是唯一的，不用循环遍历结果集，取第一个数据对象就可以了)。
     * 支持雇员模型、参数为人员，以人员雇员的身份去获取他的直接上级岗位、直接上级人员、直接上级人员对应的雇员、以及直接上级人员在然后岗位上对应的任职经历的生效版本
     *
     * depempids 雇员的全局id
     * @return 返回数据
     */
    Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depempids);

    /**
     * 根据组织获取主负责人信息。
     * 获取雇员对应的任职经历中，当前组织对应的主负责人的雇员以及主负责人对应的任职经历生效版本，接口返回值是DynamicObject，因为主负责人有可能不存在，可以用为空判断
     *
     * orgids 组织id
     * @return 返回数据
     */
    List<Map<String,Object>> getMainChargeByOrg(List<Long> orgids);

    /**
     * 根据雇员的全局Id获取雇员任职经历的生效版本相关的信息
     *
     * empId 雇员任职经历的生效版本id
     * @return 返回数据
     */
    Map<String,Object> getEmpentrel(Long longId);

    /**
     * 根据条件获取人员信息  {"original":"original","filter":filter}
     * @param customParams 返回值中支持：雇员、任职经历的默认字段，也可以通过customParams指定额外的字段。但是结构必须符合返回值结构，
     * @return 返回数据
     */
    Map<String,List<DynamicObject>> listDepEmpInfo(List<Map<String, Object>> customParams);

    /**
     * 根据员工Ids，批量获取人员工作经历和基本信息
     *
     * @param empIds
     * @return
     */
    List<Map<String, Object>> listEmpOrgrels(List<Long> empIds);

    /**
     * 批量获取雇员的附件
     * @param empIds 员工id
     * @param filter filter
     * @param selectField field
     * @return 返回值
     */
    List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> empIds, QFilter filter, String selectField);

    /**
     * 根据人员id获取负责人信息
     *
     * @param personIds
     * @param date
     * @return
     */
    Map<Long, List<Map<String, Object>>> queryChargeByPersonId(List<Long> personIds, Date date);
}
