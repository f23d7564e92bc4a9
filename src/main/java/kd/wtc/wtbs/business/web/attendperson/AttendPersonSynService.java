/*
 * Validates and stores attendance-person data. checkAndGetPersonData fetches current person models
 * through AttendPersonServiceImpl and drops any model that lacks an id, a person number or valid
 * company-employee and position relations, recording one reason per person in a warning map.
 * updateAttPerson then writes the remaining models in four passes: the attendance person record,
 * management scopes, position employment records and fertility records. Each pass loads existing
 * rows by id, copies model properties onto them or onto new objects, and saves inserts and updates
 * separately. setEarliestAndLatestDate derives first and last attendance dates from current
 * attendance files and stores them on the models, from which the person record takes them.
 */
package kd.wtc.wtbs.business.web.attendperson;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.business.model.attendperson.PerTsProp;
import kd.wtc.wtbs.business.model.attendperson.Person;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class AttendPersonSynService {

    /**
     * Returns the bean that WTCAppContextHelper.getBean supplies for this class. The service has
     * no instance fields, only static ones, so any instance behaves the same.
     */
    public static AttendPersonSynService getInstance() {
        return WTCAppContextHelper.getBean(AttendPersonSynService.class);
    }

    /**
     * Logs the warning map after the checks and the job level values written to each person
     * record.
     */
    private static final Log logger = LogFactory.getLog(AttendPersonSynService.class);

    /**
     * Static helper shared by all calls; dealAttendPerson uses it only to save and update, because
     * existing rows are queried through AttendPersonServiceImpl.
     */
    private static final HRBaseServiceHelper attPersonHelper    = new HRBaseServiceHelper("wtp_attendperson");//考勤人员

    /**
     * Helper for position employment rows; their ids are the position relation bids, set in
     * dealEmpPosOrgRel.
     */
    private static final HRBaseServiceHelper dePeMpJobPersonHelper = new HRBaseServiceHelper("wtp_depempjob");//岗位任职经历

    /**
     * Helper for management scope rows; their ids are the company-employee bids, set in
     * dealCmPeMp.
     */
    private static final HRBaseServiceHelper manageScopeHelper = new HRBaseServiceHelper("wtp_managescope");//人员管理身份

    /**
     * Helper for fertility rows; their ids are the fertility info ids, set in
     * dealtFertilityInfoList.
     */
    private static final HRBaseServiceHelper fertilityInfoHelper = new HRBaseServiceHelper("wtp_fertilityinfo");//生理期


    /**
     * 获取考勤人员属性
     *
     * @param personIds           人员id
     * @param empPosOrgRelIdList  岗位关系id
     * @param warnInfoMap         自定义异常map（存取异常信息）
     */
    public AttendPersonCurrResult checkAndGetPersonData(List<Long> personIds, List<Long> empPosOrgRelIdList,
                                                        Map<Long, String> warnInfoMap) {
        // Passes a null parameter map, so ignorecheckrel is never set and all relation checks run.
        return checkAndGetPersonDataCustom(personIds, empPosOrgRelIdList, warnInfoMap, null);
    }


    /**
     * 获取考勤人员属性
     *
     * @param personIds               人员id
     * @param empPosOrgRelIdList      岗位关系id
     * @param warnInfoMap             自定义异常map（存取异常信息）
     * @param inputParamMap           参数map  inputParamMap.put("ignorecheckrel", true);
     */
    public AttendPersonCurrResult checkAndGetPersonDataCustom(List<Long> personIds, List<Long> empPosOrgRelIdList,
                                                        Map<Long, String> warnInfoMap,Map<String, Object> inputParamMap) {
        // Failing models are removed through an iterator from the list returned by
        // getAttendPersonCurrModels, and the same result object is returned.
        AttendPersonCurrResult attendPersonCurrResult = AttendPersonServiceImpl.getInstance()
                .getCurrentAttPersonByEmpRelCustom(personIds, empPosOrgRelIdList, inputParamMap);
        // A null map is replaced by a local one so the checks can still record reasons; in that
        // case the reasons reach only the log at the end, not the caller.
        if (warnInfoMap == null) {
            warnInfoMap = Maps.newHashMapWithExpectedSize(16);
        }
        List<AttendPersonCurrModel> attendPersonModelList = attendPersonCurrResult.getAttendPersonCurrModels();
        // A missing or empty model list records one reason under key 0 and returns the result
        // unchanged. Key 0 is also used for models without a person id, so several such reasons
        // overwrite each other.
        if (CollectionUtils.isEmpty(attendPersonModelList)) {
            warnInfoMap.put(0L, "attPersonData not find");
            return attendPersonCurrResult;
        }
        // An explicit iterator lets iterator.remove() drop failing models during the walk.
        Iterator<AttendPersonCurrModel> iterator = attendPersonModelList.iterator();
        while (iterator.hasNext()) {
            AttendPersonCurrModel attendPersonModel = iterator.next();
            // getPersonId prefers the model's boid and falls back to the person's bid. When both
            // are missing it returns null, and an id of 0 is rejected the same way.
            Long personId = getPersonId(attendPersonModel);
            if (personId == null || personId == 0) {
                warnInfoMap.put(0L, "personId not find");
                iterator.remove();
                continue;
            }
            // The resolved id must be stored as boid: dealAttendPerson matches existing rows by
            // boid, and the other passes write it as person and attperson.
            attendPersonModel.setBoid(personId);//设置boid
            Person person = attendPersonModel.getPerson();
            if (person == null || WTCStringUtils.isEmpty(person.getNumber())) {
                warnInfoMap.put(personId, "person number not find");
                iterator.remove();
                continue;
            }
            List<EmpPosOrgRel> empPosOrgRelList = attendPersonModel.getEmpPosOrgRelList();
            // The value is compared by reference with Boolean.TRUE, so it must be that constant,
            // as autoboxed true is. When it is set, a model that has an id and a number is kept
            // without any relation checks.
            if (inputParamMap != null && Boolean.TRUE == inputParamMap.get("ignorecheckrel")) {
                continue;
            }
            // The checks run in order: the company-employee list exists, each entry has a non-zero
            // bid and employee, and then the position relations are checked the same way. Only the
            // first failure's message is recorded for the person.
            List<CmpEmp> cmpempList = attendPersonModel.getCmpEmpList();
            if (CollectionUtils.isEmpty(cmpempList)) {
                warnInfoMap.put(personId, "cmpemp not find");
                iterator.remove();
                continue;
            }
            // One bad entry rejects the whole person. For example, three entries where one has
            // employee 0 give a count of 1, and the model is removed.
            long cmpEmpErrorNum = cmpempList.stream().filter(cmpEmp -> cmpEmp.getBid() == 0L || cmpEmp.getEmployee() == 0L).count();
            if (cmpEmpErrorNum > 0L) {
                warnInfoMap.put(personId, "cmpempId not find or employeeId not find");
                iterator.remove();
                continue;
            }
            if (CollectionUtils.isEmpty(empPosOrgRelList)) {
                warnInfoMap.put(personId, "empposorgrel not find");
                iterator.remove();
                continue;
            }
            // No continue follows this removal because it is the last step in the loop body.
            long empPosOrgRelErrorNum = empPosOrgRelList.stream().filter(empPosOrgRel -> empPosOrgRel.getBid() == 0L || empPosOrgRel.getEmployee() == 0L).count();
            if (empPosOrgRelErrorNum > 0L) {
                warnInfoMap.put(personId, "empposorgrelId or employeeId not find");
                iterator.remove();
            }
        }
        // The whole map is logged as JSON, including reasons recorded under key 0.
        logger.info("warnInfoMap:{}", JSON.toJSONString(warnInfoMap));
        return attendPersonCurrResult;
    }

    /**
     * 更新考勤人员、管理身份、岗位任职经历
     *
     * @param attendPersonCurrResult 当前人员基础信息服务计算结果对象
     */
    public void updateAttPerson(AttendPersonCurrResult attendPersonCurrResult) {
        // Runs the four passes in order with persistence on. New position records reference the
        // attendance person by boid and a management scope by the relation's cmpEmp id, which
        // dealCmPeMp uses as the scope id. For that reason the person pass comes first and scopes
        // come before position records.
        List<AttendPersonCurrModel> successAttendPersonList = attendPersonCurrResult.getAttendPersonCurrModels();
        dealAttendPerson(successAttendPersonList, true);
        dealCmPeMp(successAttendPersonList, true);
        dealEmpPosOrgRel(successAttendPersonList, true);
        dealtFertilityInfoList(successAttendPersonList, true);
    }


    /**
     * 导入、人员信息变动 更新任考勤人员属性
     */
    public List<DynamicObject> dealAttendPerson(List<AttendPersonCurrModel> attendPersonCurrModels,
        boolean doOrmData) {
        // Empty input returns an empty list and reads or writes nothing.
        if (CollectionUtils.isEmpty(attendPersonCurrModels)) {
            return Collections.emptyList();
        }
        List<DynamicObject> resultDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());
        List<DynamicObject> insertDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());
        List<DynamicObject> updateDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());

        // Every model needs a non-null person here. Existing rows are queried by person bid but
        // matched below by boid, so the two must agree; checkAndGetPersonData sets boid to the
        // person bid when boid was unset.
        List<Long> pendingIdList = attendPersonCurrModels.stream().map(personData -> personData.getPerson().getBid()).collect(Collectors.toList());
        DynamicObject[] existDys = AttendPersonServiceImpl.getInstance().queryAttendPersonByPersonIds(pendingIdList, null);
        // Keyed by row id. On a duplicate id the first row wins, so toMap does not throw.
        Map<Long, DynamicObject> existDyMap = Arrays.stream(existDys).collect(Collectors.toMap(existDy -> existDy.getLong("id"), Function.identity(), (a, b) -> a));

        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtp_attendperson");//考勤人员
        for (AttendPersonCurrModel attendPersonCurrModel : attendPersonCurrModels) {
            Long boId = attendPersonCurrModel.getBoid();
            DynamicObject dynamicObject = existDyMap.get(boId);
            // Update path: the loaded row is overwritten in place. Fields that no source writes
            // keep their stored values, except the ones setAttPersonDetailProps clears explicitly.
            if (dynamicObject != null) {
                setAttPersonDetailProps(dynamicObject, attendPersonCurrModel);//核心字段
                // Set after the property copy so that any id copied from the model is replaced by
                // boid.
                dynamicObject.set("id", boId);
                updateDyData.add(dynamicObject);
            } else {
                DynamicObject attPersonObject = new DynamicObject(dataEntityType);
                setAttPersonDetailProps(attPersonObject, attendPersonCurrModel);
                // New rows take the person bid as their own id, so a new attendance person's id is
                // the person id.
                attPersonObject.set("id", attendPersonCurrModel.getPerson().getBid());
                insertDyData.add(attPersonObject);
            }
        }
        // With doOrmData false nothing is written, and the caller gets only the prepared objects.
        // In both cases the list holds inserts first, then updates.
        if (doOrmData) {
            if (!CollectionUtils.isEmpty(insertDyData)) {
                attPersonHelper.save(insertDyData.toArray(new DynamicObject[0]));
            }
            if (!CollectionUtils.isEmpty(updateDyData)) {
                attPersonHelper.update(updateDyData.toArray(new DynamicObject[0]));
            }
        }
        resultDyData.addAll(insertDyData);
        resultDyData.addAll(updateDyData);
        return resultDyData;
    }



    /**
     * 人员信息变动 更新考勤人员生理期属性
     */
    private void setFertilityInfo(FertilityInfo fertilityInfo, DynamicObject attPersonObject) {
        // A null fertility info leaves the existing fields as they are.
        if (fertilityInfo != null) {
            WtbsBusinessUtils.propertyCopyToDynamicObject(fertilityInfo, attPersonObject);
        }
    }


    /**
     * 更新考勤人员 各个字段信息
     *
     * @param attPersonObject 考勤人员动态对象
     * @param updateCurModel  人员数据模型对象
     */
    private void setAttPersonDetailProps(DynamicObject attPersonObject, AttendPersonCurrModel updateCurModel) {
        // 人员基础非时效信息
        setPntProp(updateCurModel.getPerNonTsProp(), attPersonObject);
        // 强制清空生日
        attPersonObject.set("birthday",null);
        // 人员时效信息
        setPtProp(updateCurModel.getPerTsProp(), attPersonObject);
        // 试用期信息
        setTrialPeriodProp(updateCurModel.getTrialPeriod(), attPersonObject);

        // 设置员工号信息
        setEmployeeInfo(updateCurModel.getEmployee(), attPersonObject);
        // 员工雇佣关系
        setEmpentrelInfo(updateCurModel.getEmpEntRel(), attPersonObject);
        // 员工任职关系
        setEmpjobrelInfo(updateCurModel.getEmpJobRel(), attPersonObject);


        // Only the model's single fertility info is copied onto the person record; the per-person
        // list is written to its own entity by dealtFertilityInfoList.
        setFertilityInfo(updateCurModel.getFertilityInfo(), attPersonObject);

        // Person is copied after all the other sources, so its properties override same-named ones
        // copied earlier.
        Person person = updateCurModel.getPerson();
        WtbsBusinessUtils.propertyCopyToDynamicObject(person, attPersonObject);
        // These three fields are set explicitly after the generic copy, so they always hold the
        // values of the Person getters.
        attPersonObject.set("number", person.getNumber());
        attPersonObject.set("name", person.getName());
        attPersonObject.set("personindexid", person.getPersonIndexId());

        // 签约地
        ContrWorkLoc contrWorkLoc = updateCurModel.getContrWorkLoc();
        // Without a contract location, the field keeps its stored value on an existing row and
        // stays unset on a new one.
        if (contrWorkLoc != null && contrWorkLoc.getAgreedLocation() != null) {
            attPersonObject.set("agreedlocation", contrWorkLoc.getAgreedLocation().getId());
        }
        // person holds the person bid, which is also the id given to new rows by dealAttendPerson.
        attPersonObject.set("person", person.getBid());


        // 最早考勤日期
        attPersonObject.set("earliestattenddate", updateCurModel.getEarliestAttendDate());

        // 最晚考勤日期
        attPersonObject.set("latestattenddate", updateCurModel.getLatestAttendDate());
    }

    /**
     * A null source leaves the target untouched, unlike setTrialPeriodProp, which clears its
     * dates.
     */
    private void setPntProp(PerNonTsProp pernontsProp, DynamicObject targetDO) {
        if (pernontsProp != null) {
            WtbsBusinessUtils.propertyCopyToDynamicObject(pernontsProp, targetDO);
        }
    }

    /**
     * A null source leaves the time-sequence fields as they are.
     */
    private void setPtProp(PerTsProp pertsProp, DynamicObject targetDO) {
        if (pertsProp != null) {
            WtbsBusinessUtils.propertyCopyToDynamicObject(pertsProp, targetDO);
        }
    }

    /**
     * When trial period data is present it is copied; otherwise the three dates are cleared, so an
     * update cannot keep dates from an earlier state.
     */
    private void setTrialPeriodProp(TrialPeriod trialPeriod, DynamicObject targetDO) {
        if (trialPeriod != null) {
            WtbsBusinessUtils.propertyCopyToDynamicObject(trialPeriod, targetDO);
        } else {
            // Clearing happens only in this branch; on the copy path the dates come from the trial
            // period object.
            targetDO.set("entrydate", null);
            targetDO.set("regulardate", null);
            targetDO.set("preregulardate", null);
        }
    }

    /**
     * 员工信息，含雇佣起止日期与离职日期
     */
    private void setEmployeeInfo(Employee employee, DynamicObject attPersonObject) {
        if (employee != null) {
            // After the generic copy, the start, end and system end dates are set explicitly under
            // hirestartdate, hireenddate and resgndate, names that differ from the getters.
            WtbsBusinessUtils.propertyCopyToDynamicObject(employee, attPersonObject);
            attPersonObject.set("hirestartdate", employee.getStartDate());
            attPersonObject.set("hireenddate", employee.getEndDate());
            attPersonObject.set("resgndate", employee.getSysEndDate());
        }
    }

    private void setEmpentrelInfo(EmpEntRel empentrel, DynamicObject attPersonObject) {
        if (empentrel != null) {
            WtbsBusinessUtils.propertyCopyToDynamicObject(empentrel, attPersonObject);
        }
    }

    /**
     * 任职关系，含任职起止日期
     */
    private void setEmpjobrelInfo(EmpJobRel empjobrel, DynamicObject attPersonObject) {
        if (empjobrel != null) {
            // The job start and end dates are set explicitly under jobstartdate and jobenddate
            // after the generic copy.
            WtbsBusinessUtils.propertyCopyToDynamicObject(empjobrel, attPersonObject);
            attPersonObject.set("jobstartdate", empjobrel.getStartDate());
            attPersonObject.set("jobenddate", empjobrel.getEndDate());
            // Logs the job values that now sit on the record, for tracing what the copy wrote
            // before saving.
            logger.info("入库前职级信息:{},{},{}",
                    new Object[]{attPersonObject.get("jobhr"), attPersonObject.get("joblevel"),
                    attPersonObject.get("jobgrade")});
        }
    }


    /**
     * 生理期
     */
    public List<DynamicObject> dealtFertilityInfoList(List<AttendPersonCurrModel> attendPersonCurrModels,
        boolean doOrmData) {
        // Empty input returns an empty list and reads or writes nothing.
        if (CollectionUtils.isEmpty(attendPersonCurrModels)) {
            return Collections.emptyList();
        }
        List<DynamicObject> resultDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());
        List<DynamicObject> insertDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());
        List<DynamicObject> updateDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());

        // Collects fertility ids across all models; models without a fertility list add nothing.
        List<Long> pendingIdList = new ArrayList<>();
        for (AttendPersonCurrModel attendPersonCurrModel : attendPersonCurrModels) {
            List<FertilityInfo> fertilityInfoList = attendPersonCurrModel.getFertilityInfoList();
            if (WTCCollections.isNotEmpty(fertilityInfoList)) {
                pendingIdList.addAll(fertilityInfoList.stream().map(FertilityInfo::getId).collect(Collectors.toList()));
            }
        }
        // Existing fertility rows are loaded by those ids and keyed by row id, with the first row
        // kept on a duplicate.
        DynamicObject[] existDys = queryFyList(pendingIdList);
        Map<Long, DynamicObject> existDyMap = Arrays.stream(existDys).collect(Collectors.toMap(existDy -> existDy.getLong("id"), Function.identity(), (a, b) -> a));

        // Used only to create empty attendance-person objects that act as references carrying an
        // id.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attendperson");
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtp_fertilityinfo");//生理期
        for (AttendPersonCurrModel attendPersonCurrModel : attendPersonCurrModels) {
            List<FertilityInfo> fertilityInfoList = attendPersonCurrModel.getFertilityInfoList();
            if (WTCCollections.isEmpty(fertilityInfoList)) {
                continue;
            }
            for (FertilityInfo fertilityInfo : fertilityInfoList) {
                Long fyId = fertilityInfo.getId();
                DynamicObject dynamicObject = existDyMap.get(fyId);
                // Existing rows only receive the copied properties; their person and attperson
                // links stay as stored.
                if (dynamicObject != null) {
                    WtbsBusinessUtils.propertyCopyToDynamicObject(fertilityInfo, dynamicObject);
                    updateDyData.add(dynamicObject);
                    continue;
                } else {
                    DynamicObject fertilityInfoDO = new DynamicObject(dataEntityType);
                    WtbsBusinessUtils.propertyCopyToDynamicObject(fertilityInfo, fertilityInfoDO);
                    // New rows use the fertility id as both record id and fyid, and link to the
                    // person by boid, through the person field and through an attperson reference
                    // holding the same id.
                    fertilityInfoDO.set("id", fertilityInfo.getId());
                    fertilityInfoDO.set("person", attendPersonCurrModel.getBoid());
                    DynamicObject attPersonDy = serviceHelper.generateEmptyDynamicObject();
                    attPersonDy.set("id", attendPersonCurrModel.getBoid());
                    fertilityInfoDO.set("attperson", attPersonDy);
                    fertilityInfoDO.set("fyid", fertilityInfo.getId());
                    insertDyData.add(fertilityInfoDO);
                }
            }
        }
        // Persistence follows the same pattern as the other passes; the returned list holds
        // inserts first, then updates.
        if (doOrmData) {
            if (!CollectionUtils.isEmpty(insertDyData)) {
                fertilityInfoHelper.save(insertDyData.toArray(new DynamicObject[0]));
            }
            if (!CollectionUtils.isEmpty(updateDyData)) {
                fertilityInfoHelper.update(updateDyData.toArray(new DynamicObject[0]));
            }
        }
        resultDyData.addAll(insertDyData);
        resultDyData.addAll(updateDyData);
        return resultDyData;
    }

    /**
     * 导入、人员信息变动 更新人员管理身份属性
     */
    public List<DynamicObject> dealCmPeMp(List<AttendPersonCurrModel> attendPersonCurrModels,
        boolean doOrmData) {
        // Empty input returns an empty list and reads or writes nothing.
        if (CollectionUtils.isEmpty(attendPersonCurrModels)) {
            return Collections.emptyList();
        }
        List<DynamicObject> resultDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());
        List<DynamicObject> insertDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());
        List<DynamicObject> updateDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());

        List<Long> pendingIdList = new ArrayList<>();
        // Each model must have a non-null company-employee list, because it is streamed without a
        // null check. The emptiness check further down guards only the loop.
        attendPersonCurrModels.forEach(dm -> pendingIdList.addAll(dm.getCmpEmpList().stream().map(
            TimeSeqVersion::getBid).collect(Collectors.toList())));
        // Existing scope rows are loaded by company-employee bid and keyed by row id, with the
        // first row kept on a duplicate.
        DynamicObject[] existDys = queryCmPeMpList(pendingIdList);
        Map<Long, DynamicObject> existDyMap = Arrays.stream(existDys).collect(Collectors.toMap(existDy -> existDy.getLong("id"), Function.identity(), (a, b) -> a));

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attendperson");
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtp_managescope");//人员管理身份
        for (AttendPersonCurrModel attendPersonCurrModel : attendPersonCurrModels) {
            List<CmpEmp> cmpEmpList = attendPersonCurrModel.getCmpEmpList();
            if (WTCCollections.isEmpty(cmpEmpList)) {
                continue;
            }
            for (CmpEmp cmpEmp : cmpEmpList) {
                Long boId = cmpEmp.getBid();
                DynamicObject dynamicObject = existDyMap.get(boId);
                // Update path: only the cmpEmp properties are copied; person, attperson and
                // employee stay as stored.
                if (dynamicObject != null) {
                    WtbsBusinessUtils.propertyCopyToDynamicObject(cmpEmp, dynamicObject);
                    updateDyData.add(dynamicObject);
                    continue;
                } else {
                    DynamicObject manageScopeDO = new DynamicObject(dataEntityType);
                    WtbsBusinessUtils.propertyCopyToDynamicObject(cmpEmp, manageScopeDO);
                    // The scope id and the cmpemp field both take the company-employee bid.
                    // dealEmpPosOrgRel relies on this when it references a scope through
                    // empPosOrgRel.getCmpEmp().
                    manageScopeDO.set("id", cmpEmp.getBid());
                    manageScopeDO.set("person", attendPersonCurrModel.getBoid());
                    DynamicObject attPersonDy = serviceHelper.generateEmptyDynamicObject();
                    attPersonDy.set("id",attendPersonCurrModel.getBoid());
                    manageScopeDO.set("attperson", attPersonDy);
                    manageScopeDO.set("cmpemp", cmpEmp.getBid());

                    // The employee comes from the model, not from the cmpEmp entry, so all new
                    // scopes of one person get the same employee. When the model has no employee,
                    // the field stays unset.
                    Employee employee = attendPersonCurrModel.getEmployee();
                    if (employee != null) {
                        manageScopeDO.set("employee", employee.getBid());
                    }
                    insertDyData.add(manageScopeDO);
                }
            }
        }
        // Inserts are saved and updates are updated through the scope helper only when doOrmData
        // is true.
        if (doOrmData) {
            if (!CollectionUtils.isEmpty(insertDyData)) {
                manageScopeHelper.save(insertDyData.toArray(new DynamicObject[0]));
            }
            if (!CollectionUtils.isEmpty(updateDyData)) {
                manageScopeHelper.update(updateDyData.toArray(new DynamicObject[0]));
            }
        }
        resultDyData.addAll(insertDyData);
        resultDyData.addAll(updateDyData);
        return resultDyData;
    }

    /**
     * Loads scope rows whose id is in the list; these ids are company-employee bids.
     */
    private DynamicObject[] queryCmPeMpList(List<Long> idList) {
        QFilter[] cmpEmpIdFilters = {
            new QFilter("id", "in", idList)
        };
        return manageScopeHelper.loadDynamicObjectArray(cmpEmpIdFilters);
    }

    /**
     * Loads fertility rows whose id is in the list of fertility info ids.
     */
    private DynamicObject[] queryFyList(List<Long> idList) {
        QFilter[] fyIdFilters = {
                new QFilter("id", "in", idList)
        };
        return fertilityInfoHelper.loadDynamicObjectArray(fyIdFilters);
    }


    /**
     * Builds an unsaved object of the given entity with only its id set, for use as a reference
     * value. A new helper is created on each call.
     */
    private DynamicObject getDy(String entity, Long id) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("id", id);
        return dy;
    }

    /**
     * 导入、人员信息变动 更新岗位任职经历
     */
    public List<DynamicObject> dealEmpPosOrgRel(List<AttendPersonCurrModel> attendPersonCurrModels, boolean doOrmData) {
        // Empty input returns an empty list and reads or writes nothing.
        if (CollectionUtils.isEmpty(attendPersonCurrModels)) {
            return Collections.emptyList();
        }
        List<DynamicObject> resultDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());
        List<DynamicObject> insertDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());
        List<DynamicObject> updateDyData = Lists.newArrayListWithExpectedSize(attendPersonCurrModels.size());

        List<Long> pendingIdList = new ArrayList<>();
        // Expects a non-null position relation list for every model. checkAndGetPersonData
        // enforces non-empty lists only when ignorecheckrel is not set.
        attendPersonCurrModels.forEach(dm -> pendingIdList.addAll(dm.getEmpPosOrgRelList().stream().map(
            TimeSeqVersion::getBid).collect(Collectors.toList())));
        // Existing position employment rows are loaded by relation bid and keyed by row id, with
        // the first row kept on a duplicate.
        DynamicObject[] existDys = queryEmpPosOrgRelList(pendingIdList);
        Map<Long, DynamicObject> existDyMap = Arrays.stream(existDys)
                .collect(Collectors.toMap(existDy -> existDy.getLong("id"), Function.identity(), (a, b) -> a));

        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtp_depempjob");//岗位任职经历
        for (AttendPersonCurrModel attendPersonCurrModel : attendPersonCurrModels) {
            List<EmpPosOrgRel> empPosOrgRelList = attendPersonCurrModel.getEmpPosOrgRelList();
            for (EmpPosOrgRel empPosOrgRel : empPosOrgRelList) {
                Long boId = empPosOrgRel.getBid();
                DynamicObject dynamicObject = existDyMap.get(boId);
                if (dynamicObject != null) {
                    // Update path: only the relation's properties are copied; the references set
                    // on insert stay as stored.
                    WtbsBusinessUtils.propertyCopyToDynamicObject(empPosOrgRel, dynamicObject);
                    updateDyData.add(dynamicObject);
                } else {
                    DynamicObject dePeMpJobDO = new DynamicObject(dataEntityType);
                    WtbsBusinessUtils.propertyCopyToDynamicObject(empPosOrgRel, dePeMpJobDO);
                    dePeMpJobDO.set("person", attendPersonCurrModel.getBoid());
                    // The attperson reference carries boid, the id under which dealAttendPerson
                    // writes the attendance person.
                    dePeMpJobDO.set("attperson", getDy("wtp_attendperson", attendPersonCurrModel.getBoid()));
                    // The cmpemp reference points at the management scope whose id is this
                    // relation's company-employee id, as written by dealCmPeMp.
                    dePeMpJobDO.set("cmpemp", getDy("wtp_managescope", empPosOrgRel.getCmpEmp()));
                    Employee employee = attendPersonCurrModel.getEmployee();
                    if (employee != null) {
                        dePeMpJobDO.set("employee", employee.getBid());
                    }
                    // The record id and empposorgrel both hold the relation bid, so a later run
                    // finds this row through queryEmpPosOrgRelList. The number field takes the
                    // business number.
                    dePeMpJobDO.set("id", empPosOrgRel.getBid());
                    dePeMpJobDO.set("empposorgrel", empPosOrgRel.getBid());
                    dePeMpJobDO.set("number", empPosOrgRel.getBusiNumber());
                    insertDyData.add(dePeMpJobDO);
                }
            }
        }
        // Inserts are saved and updates are updated through the position helper only when
        // doOrmData is true.
        if (doOrmData) {
            if (!CollectionUtils.isEmpty(insertDyData)) {
                dePeMpJobPersonHelper.save(insertDyData.toArray(new DynamicObject[0]));
            }
            if (!CollectionUtils.isEmpty(updateDyData)) {
                dePeMpJobPersonHelper.update(updateDyData.toArray(new DynamicObject[0]));
            }
        }
        resultDyData.addAll(insertDyData);
        resultDyData.addAll(updateDyData);
        return resultDyData;
    }

    /**
     * Loads position employment rows whose id is in the list of relation bids.
     */
    private DynamicObject[] queryEmpPosOrgRelList(List<Long> idList) {
        QFilter[] depempIdFilters = {
            new QFilter("id", "in", idList)
        };
        return dePeMpJobPersonHelper.loadDynamicObjectArray(depempIdFilters);
    }

    /**
     * Returns boid when it is set, otherwise the person's bid, and null when there is neither.
     */
    private Long getPersonId(AttendPersonCurrModel attendPersonModel) {
        Long personId = attendPersonModel.getBoid();
        if (personId != null) {
            return personId;
        }
        Person person = attendPersonModel.getPerson();
        if (person == null) {
            return personId;
        }
        return person.getBid();
    }

    /**
     * Each entity must carry person, attperson, org, startdate and enddate. The resulting dates
     * are stored on the models of the given result.
     */
    public void setEarliestAndLatestDate(DynamicObject[] dataEntities, AttendPersonCurrResult attendPersonCurrResult) {
        // The entities' person ids are passed as the attendance-person set ids of the file query.
        List<Long> personIds = Arrays.stream(dataEntities)
                .map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setAttPersonSetIds(Sets.newHashSet(personIds));
        // Only current files are queried, and only start date, end date, person and org are
        // loaded.
        attFileQueryParam.setProperties("startdate, enddate, person, org");
        attFileQueryParam.setBeCurrent(true);
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // Files are grouped by their person value.
        Map<Long, List<DynamicObject>> attFileMap = attFileDys.stream()
                .collect(Collectors.groupingBy(attFileDy -> attFileDy.getLong("person")));
        for (DynamicObject dataEntity : dataEntities) {
            Long attPersonId = dataEntity.getLong("attperson.id");
            // Entities without an attendance person, where the id is 0, are skipped, and their
            // models keep their dates.
            if (attPersonId != 0) {
                List<DynamicObject> attFileDyList = attFileMap.get(attPersonId);
                // With no files for the id, the list holds only the entity, so earliest and latest
                // come from its own start and end dates.
                if (attFileDyList == null) {
                    attFileDyList = new ArrayList<>(10);
                } else {
                    // The group is looked up by the attendance person id and then narrowed to
                    // files of the entity's person in other orgs. Files of the entity's own org
                    // are dropped, and the entity added next stands in for that org.
                    long orgId = dataEntity.getLong("org.id");
                    long personId = dataEntity.getLong("person.id");
                    attFileDyList = attFileDyList.stream()
                            .filter(attFileDy -> orgId != (attFileDy.getLong("org"))
                                    && personId == (attFileDy.getLong("person")))
                            .collect(Collectors.toList());
                }
                attFileDyList.add(dataEntity);
                // Sorted by start date only, so the latest date is the end date of the record that
                // starts last, not the greatest end date. For example, records starting on day 1
                // and day 5 and ending on day 30 and day 10 give earliest day 1 and latest day 10.
                attFileDyList.sort(Comparator.comparing(attFileDy -> attFileDy.getDate("startdate")));
                Date earliestAttendDate = attFileDyList.get(0).getDate("startdate");
                Date latestAttendDate = attFileDyList.get(attFileDyList.size() - 1).getDate("enddate");
                // Every model whose person bid equals the attendance person id gets both dates;
                // setAttPersonDetailProps writes them as earliestattenddate and latestattenddate.
                for (AttendPersonCurrModel currModel : attendPersonCurrResult.getAttendPersonCurrModels()) {
                    if (attPersonId.equals(currModel.getPerson().getBid())) {
                        currModel.setEarliestAttendDate(earliestAttendDate);
                        currModel.setLatestAttendDate(latestAttendDate);
                    }
                }
            }
        }
    }


}
