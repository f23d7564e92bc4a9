package kd.wtc.wtbs.business.web.attendperson;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonOtherInfo;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.HRPIEntityPropertyConst;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.PerTsProp;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HBJMMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HBPMMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @description AttendPersonService 花名册考勤人员信息服务实现
 */
public class AttendPersonServiceImpl extends AttendPersonInitQueryAbstractService implements IAttendPersonService {

    /**
     * Receives per-person initialization failures from the historical path and, when info logging
     * is on, the full JSON of each result.
     */
    private static final Log logger = LogFactory.getLog(AttendPersonServiceImpl.class);

    /**
     * Static helper bound to the attendance-person entity. All instances share it, and every
     * method here that queries that entity by person goes through it.
     */
    private static final HRBaseServiceHelper attPersonHelper = new HRBaseServiceHelper("wtp_attendperson");

    /**
     * Bound to the dept-employee-job entity; queryEmpPosOrgRelByPersonId filters it on its
     * attperson field.
     */
    private static final HRBaseServiceHelper depEmpJobPersonHelper = new HRBaseServiceHelper("wtp_depempjob");

    /**
     * Bound to the manage-scope entity; queryCmpEmpByPersonId filters it on its attperson field.
     */
    private static final HRBaseServiceHelper manageScopeHelper = new HRBaseServiceHelper("wtp_managescope");

    /**
     * Map key used to choose among several fertility records of one person: the record with the
     * later birthday wins.
     */
    private static final String KEY_BIRTHDAY = "birthday";

    /**
     * Fetches the container-managed bean instead of constructing one, so callers get the instance
     * the application context configured.
     */
    public static AttendPersonServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttendPersonServiceImpl.class);
    }

    @Override
    public DynamicObject queryAttendPersonByPersonId(Long personId) {
        // Matches on the person field of the attendance-person entity.
        QFilter[] qFilters = {new QFilter("person", "=", personId)};
        return attPersonHelper.loadDynamicObject(qFilters);
    }

    @Override
    public DynamicObject[] batchQueryAttendPersonByPersonIds(Set<Long> personIds, QFilter qFilter) {
        // The caller's filter is combined with the person "in" condition. getHisAttPersonInfo
        // passes null for qFilter.
        QFilter[] qFilters = {qFilter, new QFilter("person", "in", personIds)};
        return attPersonHelper.loadDynamicObjectArray(qFilters);
    }

    @Override
    public List<DynamicObject> queryCmpEmpByPersonId(Long personId) {
        // Filters on attperson rather than person. Arrays.asList yields a fixed-size list, so
        // callers cannot add to or remove from the result.
        QFilter[] qFilters = {new QFilter("attperson", "=", personId)};
        return Arrays.asList(manageScopeHelper.loadDynamicObjectArray(qFilters));
    }


    @Override
    public List<DynamicObject> queryEmpPosOrgRelByPersonId(Long personId) {
        QFilter[] qFilters = {new QFilter("attperson", "=", personId)};
        // Returns a fixed-size list view of the loaded array, as in the method above.
        return Arrays.asList(depEmpJobPersonHelper.loadDynamicObjectArray(qFilters));
    }

    @Override
    public Map<Long, Map<String, Object>> queryFertilityInfoByPersonId(List<Long> personIdList, QFilter qFilter) {
        HRPIMServiceImpl hrPimService = HRPIMServiceImpl.getInstance();
        // The caller's filter is passed through to the attachment query for fertility records.
        List<Map<String, Object>> fertilityInfo = hrPimService.listBatchPersonAttachs(personIdList, qFilter, "hrpi_fertilityinfo");
        // Records without person_id are dropped, and the result holds one record per person.
        return fertilityInfo.stream()
                .filter(info -> info.get("person_id") != null)
                .collect(Collectors.toMap(info -> (Long) info.get("person_id"), Function.identity(), (a, b) -> {
                    // Runs only when two records share a person id. An undated record always loses
                    // to a dated one; if both are undated, b is kept.
                    if (a.get(KEY_BIRTHDAY) == null) {
                        return b;
                    }
                    if (b.get(KEY_BIRTHDAY) == null) {
                        return a;
                    }
                    // Keeps the later birthday. On equal dates after() is false, so b wins.
                    return ((Date) a.get(KEY_BIRTHDAY)).after(((Date) b.get(KEY_BIRTHDAY))) ? a : b;
                }));
    }


    @Override
    public AttendPersonHisResult getHisAttPersonInfo(List<Long> personIdList, Date startDate, Date endDate) {
        AttendPersonHisResult attendPersonHisResult = new AttendPersonHisResult();
        // Returns an empty result, not null, when there are no ids or either date is missing, so
        // callers can read it without checks.
        if (CollectionUtils.isEmpty(personIdList)) {
            return attendPersonHisResult;
        }
        if (startDate == null || endDate == null) {
            return attendPersonHisResult;
        }
        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        // Base person rows keyed by id; if an id appears twice, the first row is kept.
        List<DynamicObject> personBaseInfo = hrpimService.listFieldsFilterInfoBatch("id", personIdList,
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.PERSON_SELECT_FIELDS), ","), null, "hrpi_person");
        Map<Long, DynamicObject> personBaseInfoToMap = personBaseInfo.stream()
                .filter(info -> info.get("id") != null)
                .collect(Collectors.toMap(info -> (Long) info.get("id"), Function.identity(), (a, b) -> a));

        // Fertility records are kept two ways: every record grouped per person for the list field,
        // and one chosen record per person from the merge below.
        List<Map<String, Object>> fertilityInfo = hrpimService.listBatchPersonAttachs(personIdList, null, "hrpi_fertilityinfo");
        Map<Long, List<Map<String, Object>>> allFertilityInfoToMap = fertilityInfo.stream()
                .filter(info -> info.get("person_id") != null)
                .collect(Collectors.groupingBy(info -> (Long) info.get("person_id")));
        // Undated records count as time 0, so any dated record wins. Ties keep map1 because of >=.
        // Example: time1 = 0, time2 = 5000 keeps map2; time1 = time2 = 5000 keeps map1.
        BinaryOperator<Map<String, Object>> mergerFun = (map1, map2) -> {
            long time1 = 0;
            long time2 = 0;
            if (map1.get("birthday")!=null) {
                time1 = ((Date) map1.get("birthday")).getTime();
            }
            if (map2.get("birthday")!=null) {
                time2 = ((Date) map2.get("birthday")).getTime();

            }
            return  time1>=time2 ? map1:map2;
        };

        Map<Long, Map<String, Object>> fertilityInfoToMap = fertilityInfo.stream()
                .filter(info -> info.get("person_id") != null)
                .collect(Collectors.toMap(info -> (Long) info.get("person_id"), Function.identity(), mergerFun));
        // Non-time-sequenced personal properties; if a person has several, the first one read is
        // kept.
        List<Map<String, Object>> perNotProp = hrpimService.listBatchPersonAttachs(personIdList, null, "hrpi_pernontsprop");
        Map<Long, Map<String, Object>> perNotPropToMap = perNotProp.stream()
                .filter(info -> info.get("person_id") != null)
                .collect(Collectors.toMap(info -> (Long) info.get("person_id"), Function.identity(), (a, b) -> a));
        // Time-sequenced records are fetched for the whole [startDate, endDate] window and grouped
        // by person, so each person keeps all versions returned.
        List<DynamicObject> perPropArr = hrpimService.listIntersectDataInfo("hrpi_pertsprop",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.PERTSPROP_FIELDS), ","), startDate, endDate, personIdList, null, null);

        Map<Long, List<DynamicObject>> perPropGroupBy = perPropArr.stream()
                .collect(Collectors.groupingBy(d -> d.getLong("person.id")));

        List<DynamicObject> contrWorkLocArr = hrpimService.listIntersectDataInfo("hrpi_contrworkloc",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.CONTRWORKLOC_FIELDS), ","), startDate, endDate, personIdList, null, null);

        Map<Long, List<DynamicObject>> contrWorkLocArrGroupBy = contrWorkLocArr.stream()
                .collect(Collectors.groupingBy(d -> d.getLong("person.id")));

        List<DynamicObject> employeeArr = hrpimService.listIntersectDataInfo("hrpi_employee",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPLOYEE_FIELDS), ","), startDate, endDate, personIdList, null, null);
        Map<Long, List<DynamicObject>> employeeGroupBy = employeeArr.stream()
                .collect(Collectors.groupingBy(d -> d.getLong("person.id")));

        // Dept-employee rows are keyed by their own id, not by person, so setEmpPosOrgRelData can
        // resolve relations that reference them. toMap without a merge function throws
        // IllegalStateException if an id repeats.
        List<DynamicObject> depempArr = hrpimService.listIntersectBusinessInfo("hrpi_depemp",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.DEPEMP_FIELDS), ","), startDate, endDate, personIdList, null, null);
        Map<Long, DynamicObject> depempGroupBy = depempArr.stream()
                .collect(Collectors.toMap(d -> d.getLong("id"), Function.identity()));

        List<DynamicObject> empentrelArr = hrpimService.listIntersectDataInfo("hrpi_empentrel",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPENTREL_FIELDS), ","), startDate, endDate, personIdList, null, null);
        Map<Long, List<DynamicObject>> empentrelGroupBy = empentrelArr.stream()
                .collect(Collectors.groupingBy(d -> d.getLong("person.id")));

        // Trial periods are not limited to the date window; every row for the persons is read.
        QFilter personQFilter = new QFilter("person", "in", personIdList);
        DynamicObject[] trialPeriodArr = hrpimService.listFieldsFilterInfo(StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.TRIALPERIOD_FIELDS), ","),
                personQFilter, "hrpi_trialperiod");

        // Keyed by employee id, because the loop below looks trial periods up per employee. When
        // several exist, the row with the latest bsed wins.
        Map<Long, DynamicObject> trialPeriodGroupBy =
                Arrays.stream(trialPeriodArr).collect(Collectors.toMap(d -> d.getLong("employee.id"), Function.identity(),
                        (item1, item2) -> item1.getDate("bsed").compareTo(item2.getDate("bsed")) >= 0 ? item1 : item2));

        List<DynamicObject> empJobRelArr = hrpimService.listIntersectDataInfo("hrpi_empjobrel",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPJOBREL_FIELDS), ","), startDate, endDate, personIdList, null, null);
        Map<Long, List<DynamicObject>> empJobRelGroupBy = empJobRelArr.stream()
                .collect(Collectors.groupingBy(d -> d.getLong("person.id")));

        List<DynamicObject> cpmepmArr = hrpimService.listIntersectDataInfo("hrpi_cmpemp",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.CPMEPM_FIELDS), ","), startDate, endDate, personIdList, null, null);
        Map<Long, List<DynamicObject>> cpmepmGroupBy = cpmepmArr.stream()
                .collect(Collectors.groupingBy(d -> d.getLong("person.id")));

        List<DynamicObject> empPosOrgRelArr = hrpimService.listIntersectDataInfo("hrpi_empposorgrel",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPPOSORGREL_FIELDS), ","), startDate, endDate, personIdList, null, null);
        // Relations are grouped by company-employee id, not person, matching how
        // setEmpPosOrgRelData looks them up from each CmpEmp.
        Map<Long, List<DynamicObject>> empPosOrgRelGroupBy = empPosOrgRelArr.stream()
                .collect(Collectors.groupingBy(d -> d.getLong("cmpemp.id")));
        List<AttendPerson> attendPeopleList = Lists.newArrayListWithExpectedSize(16);

        // 用于下面循环塞已发生历史数据
        HashSet<Long> personIdSet = new HashSet<>(personIdList);
        // 考勤人员的最早、最晚考勤日期
        DynamicObject[] attendPersonDys = this.batchQueryAttendPersonByPersonIds(personIdSet, null);
        // Maps person id to its attendance-person row, which supplies the earliest and latest
        // attendance dates. Two rows for the same person make toMap throw, and because this is
        // outside the per-person try, the whole call fails.
        Map<Long, DynamicObject> attendPersonMap = Arrays.stream(attendPersonDys).collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "person"), dy -> dy));

        // Iterating the set drops duplicate ids. Iteration order is not the input order.
        for (Long personId: personIdSet) {
            // Each model starts out flagged as successfully initialized; the catch block clears
            // the flag.
            AttendPerson attendPerson = new AttendPerson(Boolean.TRUE);
            try {
                attendPerson.setPerson(genPerson(personBaseInfoToMap.get(personId)));
                // The same employee versions are stored both as a map of sequences and as one
                // combined sequence, each built by the inherited helpers.
                Map<Long, TimeSeqBo<Employee>> employeeMap = this.getEntityTimeSeqBoMap(employeeGroupBy, personId, this::genEmployee);
                attendPerson.setEmployeeMap(employeeMap);
                TimeSeqBo<Employee> employeeTimeSeqBoList = this.getEntityTimeSeqBo(employeeGroupBy, personId, this::genEmployee);
                attendPerson.setEmployeeList(employeeTimeSeqBoList);
                // For each employee sequence, the bid of its first version identifies the
                // employee. Relation rows of this person are then narrowed to that employee before
                // being attached.
                for (TimeSeqBo<Employee> value : employeeMap.values()) {
                    List<Employee> versions = value.getVersions();
                    if (WTCCollections.isEmpty(versions)) {
                        continue;
                    }
                    long employeeId = versions.get(0).getBid();
                    if (empentrelGroupBy != null) {
                        List<DynamicObject> empentrelDyList = empentrelGroupBy.get(personId);
                        if (kd.bos.util.CollectionUtils.isNotEmpty(empentrelDyList)) {
                            // Only rows whose employee reference equals employeeId are kept. They
                            // are re-grouped by their person reference so the inherited map helper
                            // can be called with personId.
                            Map<Long, List<DynamicObject>> entRelMap = empentrelGroupBy.get(personId).stream()
                                    .filter(entityDy -> employeeId == WTCDynamicObjectUtils.getBaseDataId(entityDy, "employee"))
                                    .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "person")));
                            Map<Long, TimeSeqBo<EmpEntRel>> entRelTimeSeqBoMap = this.getEntityTimeSeqBoMap(entRelMap, personId, this::genEmpEntRel);
                            // Every version of this employee gets the same relation map instance.
                            versions.forEach(versionData -> versionData.setEmpEntRelMap(entRelTimeSeqBoMap));
                        }
                    }

                    if (trialPeriodGroupBy != null) {
                        DynamicObject trialPeriodDynamicObject = trialPeriodGroupBy.get(employeeId);
                        if (trialPeriodDynamicObject != null) {
                            // genTrialPeriod runs once per version, so each version gets its own
                            // trial-period object built from the same row.
                            versions.forEach(versionData -> versionData.setTrialPeriod(genTrialPeriod(trialPeriodDynamicObject)));
                        }
                    }

                    if (contrWorkLocArrGroupBy != null) {
                        List<DynamicObject> contrWorkLocDyList = contrWorkLocArrGroupBy.get(personId);
                        if (kd.bos.util.CollectionUtils.isNotEmpty(contrWorkLocDyList)) {
                            Map<Long, List<DynamicObject>> contrWorkLocMap = contrWorkLocArrGroupBy.get(personId).stream()
                                    .filter(entityDy -> employeeId == WTCDynamicObjectUtils.getBaseDataId(entityDy, "employee"))
                                    .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "person")));
                            Map<Long, TimeSeqBo<ContrWorkLoc>> contrWorkLocTimeSeqBoMap = this.getEntityTimeSeqBoMap(contrWorkLocMap, personId, this::genContrWorkLoc);
                            versions.forEach(versionData -> versionData.setContrWorkLocMap(contrWorkLocTimeSeqBoMap));
                        }
                    }

                    if (empJobRelGroupBy != null) {
                        List<DynamicObject> empJobRelDyList = empJobRelGroupBy.get(personId);
                        if (kd.bos.util.CollectionUtils.isNotEmpty(empJobRelDyList)) {
                            Map<Long, List<DynamicObject>> empJobRelGroupMap = empJobRelGroupBy.get(personId).stream()
                                    .filter(entityDy -> employeeId == WTCDynamicObjectUtils.getBaseDataId(entityDy, "employee"))
                                    .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "person")));
                            Map<Long, TimeSeqBo<EmpJobRel>> tempEmpJobRelGroupMap = this.getEntityTimeSeqBoMap(empJobRelGroupMap, personId, this::genEmpJobRel);
                            versions.forEach(versionData -> versionData.setEmpJobRelMap(tempEmpJobRelGroupMap));
                        }
                    }
                }
                // A person without fertility records gets whatever genFertilityInfo returns for
                // null, and the list field is left unset.
                Map<String, Object> fertilityInfoMap = fertilityInfoToMap.get(personId);
                attendPerson.setFertilityInfo(genFertilityInfo(fertilityInfoMap));
                List<Map<String, Object>> fertilityInfoList = allFertilityInfoToMap.get(personId);
                if (kd.bos.util.CollectionUtils.isNotEmpty(fertilityInfoList)) {
                    List<FertilityInfo> curFertilityInfoList = fertilityInfoList.stream().map(this::genFertilityInfo).collect(Collectors.toList());
                    attendPerson.setFertilityInfoList(curFertilityInfoList);
                }
                Map<String, Object> perNotPropMap = perNotPropToMap.get(personId);
                attendPerson.setPerNonTsProp(genPerNonTsProp(perNotPropMap));

                // Unlike the per-employee attachments above, these sequences are built from all of
                // the person's rows, not filtered by employee.
                TimeSeqBo<PerTsProp> perTsPropTimeSeqBoList = this.getEntityTimeSeqBo(perPropGroupBy, personId, this::genPerTsProp);
                attendPerson.setPerTsPropList(perTsPropTimeSeqBoList);

                TimeSeqBo<ContrWorkLoc> contrWorkLocTimeSeqBoList = this.getEntityTimeSeqBo(contrWorkLocArrGroupBy, personId, this::genContrWorkLoc);
                attendPerson.setContrWorkLocList(contrWorkLocTimeSeqBoList);

                TimeSeqBo<EmpEntRel> empEntRelTimeSeqBoList = this.getEntityTimeSeqBo(empentrelGroupBy, personId, this::genEmpEntRel);
                attendPerson.setEmpEntRelList(empEntRelTimeSeqBoList);

                Map<Long, TimeSeqBo<EmpJobRel>> empJobRelTimeSeqBoMap = this.getEntityTimeSeqBoMap(empJobRelGroupBy, personId, this::genEmpJobRel);
                attendPerson.setEmpJobRelMap(empJobRelTimeSeqBoMap);

                // Company-employee rows, when the person has any, are turned into CmpEmp models
                // and time sequences. The same list then drives the lookup of
                // position-organization relations by company-employee id.
                List<DynamicObject> manageScopesDyList = cpmepmGroupBy.get(personId);
                if (manageScopesDyList != null) {
                    List<CmpEmp> cmpEmpList = this.getCmpEmpList(manageScopesDyList);
                    Map<Long, TimeSeqBo<CmpEmp>> cmpEmpMaps = this.getLongTimeSeqBoMap(cmpEmpList);
                    attendPerson.setCmpEmpMap(cmpEmpMaps);
                    // 任职经历
                    setEmpPosOrgRelData(empPosOrgRelGroupBy, attendPerson, cmpEmpList, depempGroupBy);
                }
                // Attendance dates are set only when an attendance-person row exists; otherwise
                // they stay unset.
                if (attendPersonMap.get(personId) != null) {
                    DynamicObject personInfo = attendPersonMap.get(personId);
                    attendPerson.setEarliestAttendDate(personInfo.getDate("earliestattenddate"));
                    attendPerson.setLatestAttendDate(personInfo.getDate("latestattenddate"));
                }
            } catch (Exception exception) {
                logger.error("AttendPerson init error personId = {}", personId);
                logger.error(exception);
                attendPerson.setInitSuccess(Boolean.FALSE);
            }
            attendPeopleList.add(attendPerson);
        }

        // Ids are gathered across all persons' relation rows so each category needs only one batch
        // lookup.
        Set<Long> companySet = empPosOrgRelArr.stream().map(dynamicObject -> dynamicObject.getLong("company.id")).collect(Collectors.toSet());
        Set<Long> adminOrgSet = empPosOrgRelArr.stream().map(dynamicObject -> dynamicObject.getLong("adminorg.id")).collect(Collectors.toSet());
        Set<Long> positionSet = empPosOrgRelArr.stream().map(dynamicObject -> dynamicObject.getLong("position.id")).collect(Collectors.toSet());
        Set<Long> jobSet = empPosOrgRelArr.stream().map(dynamicObject -> dynamicObject.getLong("job.id")).collect(Collectors.toSet());
        HAOSMServiceImpl instanceHaos = HAOSMServiceImpl.getInstance();
        // Companies and admin orgs both come from the org service. getTimeSeqBoMap turns each id's
        // version list into a TimeSeqBo; an id whose sequence cannot be built is left out of the
        // map.
        attendPersonHisResult.setCompanyMap(getTimeSeqBoMap(instanceHaos.batchGetOrgInfo(startDate, endDate,
                new ArrayList<>(companySet)), this::genCompany));
        attendPersonHisResult.setAdminOrgMap(this.getTimeSeqBoMap(instanceHaos.batchGetOrgInfo(startDate, endDate,
                new ArrayList<>(adminOrgSet)), this::genAdminOrg));
        attendPersonHisResult.setPositionMap(this.getTimeSeqBoMap(HBPMMServiceImpl.getInstance().queryPositionHisVersion(startDate, endDate,
                new ArrayList<>(positionSet)), this::genPosition));
        attendPersonHisResult.setJobMap(this.getTimeSeqBoMap(HBJMMServiceImpl.getInstance().getJobVersionChangeInfoByEventId(startDate, endDate,
                new ArrayList<>(jobSet)), this::genJob));
        attendPersonHisResult.setAttendPeople(attendPeopleList);
        // Serializing the whole result is costly, so it happens only when info logging is enabled.
        if (logger.isInfoEnabled()) {
            logger.info("getHisAttPersonInfo AttendPersonHisResult{}", JSON.toJSONString(attendPersonHisResult));
        }
        return attendPersonHisResult;
    }


    @Override
    public AttendPersonCurrResult getCurrentAttPerson(List<Long> personIdList) {
        // Delegates with no relation-id restriction.
        return getCurrentAttPersonByEmpRel(personIdList, null);
    }

    @Override
    public AttendPersonCurrResult getCurrentAttPersonByEmpRel(List<Long> personIdList, List<Long> empPosOrgRelId) {
        // Delegates with no extra input parameters, so no employee filter applies.
        return this.getCurrentAttPersonByEmpRelCustom(personIdList, empPosOrgRelId, null);
    }

    @Override
    public AttendPersonCurrResult getCurrentAttPersonByEmpRelCustom(List<Long> personIdList, List<Long> empPosOrgRelId, Map<String, Object> inputParam) {
        AttendPersonCurrResult attendPersonCurrResult = new AttendPersonCurrResult();
        // Empty input gives an empty result rather than null.
        if (CollectionUtils.isEmpty(personIdList)) {
            return attendPersonCurrResult;
        }
        // Duplicate ids are removed. The list is rebuilt from a HashSet, so the output order does
        // not follow the input.
        Set<Long> collect = new HashSet<>(personIdList);
        personIdList = new ArrayList<>(collect);

        List<Long> employeeList = null;
        // An optional "employee" entry in inputParam, if non-empty, restricts relation and
        // employee records to those employee ids.
        if (inputParam != null && inputParam.get("employee") != null && WTCCollections.isNotEmpty((List<Long>) inputParam.get("employee"))) {
            employeeList = (List<Long>) inputParam.get("employee");
        }

        // The same instant is passed as both start and end, pinning the time-sequenced queries to
        // the moment of the call.
        Date currentDate = new Date();
        List<AttendPersonCurrModel> attendPersonCurrModels = Lists.newArrayListWithExpectedSize(personIdList.size());

        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        List<DynamicObject> personBaseInfo = hrpimService.listFieldsFilterInfoBatch("id", personIdList,
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.PERSON_SELECT_FIELDS), ","), null, "hrpi_person");
        Map<Long, DynamicObject> personBaseInfoToMap = personBaseInfo.stream()
                .filter(info -> info.get("id") != null)
                .collect(Collectors.toMap(info -> (Long) info.get("id"), Function.identity(), (a, b) -> a));

        List<Map<String, Object>> fertilityInfo = hrpimService.listBatchPersonAttachs(personIdList, null, "hrpi_fertilityinfo");
        // One fertility record per person: an undated record counts as 0, and because > is strict,
        // ties keep b. Example: both undated keeps b; 5000 vs 3000 keeps a.
        Map<Long, Map<String, Object>> fertilityInfoToMap = fertilityInfo.stream()
                .filter(info -> info.get("person_id") != null)
                .collect(Collectors.toMap(info -> (Long) info.get("person_id"), Function.identity(),
                        (a, b) -> (a.get(KEY_BIRTHDAY) == null ? 0L : ((Date) a.get(KEY_BIRTHDAY)).getTime()) > (b.get(KEY_BIRTHDAY) == null ? 0L : ((Date) b.get(KEY_BIRTHDAY)).getTime()) ? a : b));
        Map<Long, List<Map<String, Object>>> fertilityInfoGroupBy = fertilityInfo.stream()
                .filter(info -> info.get("person_id") != null)
                .collect(Collectors.groupingBy(info -> (Long) info.get("person_id")));

        List<Map<String, Object>> perNotProp = hrpimService.listBatchPersonAttachs(personIdList, null, "hrpi_pernontsprop");
        Map<Long, Map<String, Object>> perNotPropToMap = perNotProp.stream()
                .filter(info -> info.get("person_id") != null)
                .collect(Collectors.toMap(info -> (Long) info.get("person_id"), Function.identity(), (a, b) -> a));

        List<DynamicObject> perPropArr = hrpimService.listIntersectDataInfo("hrpi_pertsprop",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.PERTSPROP_FIELDS), ","), currentDate, currentDate, personIdList, null, null);

        // Each person keeps one time-sequenced property row, the one with the latest bsed.
        Map<Long, DynamicObject> perPropGroupBy = perPropArr.stream()
                .collect(Collectors.toMap(d -> d.getLong("person.id"), Function.identity(),
                        (item1, item2) -> item1.getDate("bsed").compareTo(item2.getDate("bsed")) >= 0 ? item1 : item2));

        // From here on, most queries also receive the employee filter; the property and employee
        // queries do not, and employees are filtered below instead.
        List<DynamicObject> contrWorkLocArr = hrpimService.listIntersectDataInfo("hrpi_contrworkloc",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.CONTRWORKLOC_FIELDS), ","), currentDate, currentDate, personIdList, employeeList, null);
        Map<Long, DynamicObject> contrWorkLocArrGroupBy = contrWorkLocArr.stream()
                .collect(Collectors.toMap(d -> d.getLong("person.id"), Function.identity(),
                        (item1, item2) -> item1.getDate("bsed").compareTo(item2.getDate("bsed")) >= 0 ? item1 : item2));

        List<DynamicObject> employeeArr = hrpimService.listIntersectDataInfo("hrpi_employee",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPLOYEE_FIELDS), ","), currentDate, currentDate, personIdList, null, null);
        // 员工id过滤
        List<Long> finalEmployeeList = employeeList;
        // Employee rows whose boid is not among the requested employees are removed.
        if (WTCCollections.isNotEmpty(employeeList)) {
            Set<Long> employeeSetFilter = new HashSet<>(employeeList);
            employeeArr.removeIf(d -> !employeeSetFilter.contains(d.getLong("boid")));
        }
        // finalEmployeeList exists because employeeList is reassigned and so cannot be captured by
        // the lambda. Per person, the employee with the latest startdate is kept.
        Map<Long, DynamicObject> employeeGroupBy = employeeArr.stream()
                .filter(dy -> kd.bos.util.CollectionUtils.isEmpty(finalEmployeeList) || finalEmployeeList.contains(dy.getLong("boid")))
                .collect(Collectors.toMap(d -> d.getLong("person.id"), Function.identity(),
                        (item1, item2) -> item1.getDate("startdate").compareTo(item2.getDate("startdate")) >= 0 ? item1 : item2));

        List<DynamicObject> empentrelArr = hrpimService.listIntersectDataInfo("hrpi_empentrel",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPENTREL_FIELDS), ","), currentDate, currentDate, personIdList, employeeList, null);
        // One entry relation per person, the one with the latest bsed.
        Map<Long, DynamicObject> empentrelGroupBy = empentrelArr.stream()
                .collect(Collectors.toMap(d -> d.getLong("person.id"), Function.identity(),
                        (item1, item2) -> item1.getDate("bsed").compareTo(item2.getDate("bsed")) >= 0 ? item1 : item2));

        QFilter personQFilter = new QFilter("person", "in", personIdList);
        DynamicObject[] trialPeriodArr = hrpimService.listFieldsFilterInfo(StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.TRIALPERIOD_FIELDS), ","),
                personQFilter, "hrpi_trialperiod");

        // Here trial periods are keyed by person id, not employee id as in the historical path,
        // and the latest bsed wins.
        Map<Long, DynamicObject> trialPeriodGroupBy =
                Arrays.stream(trialPeriodArr).collect(Collectors.toMap(d -> d.getLong("person.id"), Function.identity(),
                        (item1, item2) -> item1.getDate("bsed").compareTo(item2.getDate("bsed")) >= 0 ? item1 : item2));

        List<DynamicObject> empJobRelArr = hrpimService.listIntersectBusinessInfo("hrpi_empjobrel",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPJOBREL_FIELDS), ","), currentDate, currentDate, personIdList, employeeList, null);
        // Only job relations whose businessstatus is "1" are used; if a person has several, the
        // first is kept.
        Map<Long, DynamicObject> empJobRelGroupBy = empJobRelArr.stream().filter(d -> "1".equals(d.getString("businessstatus")))
                .collect(Collectors.toMap(d -> d.getLong("person.id"), Function.identity(), (a, b) -> a));
        List<DynamicObject> empPosOrgRelArr;
        // Without explicit relation ids, relations come from the current instant. With ids, the
        // query spans the full min-to-max range and keeps rows with datastatus "1" whose boid was
        // requested, so specified relations are returned regardless of the current date.
        if (CollectionUtils.isEmpty(empPosOrgRelId)) {
            empPosOrgRelArr = hrpimService.listIntersectBusinessInfo("hrpi_empposorgrel",
                    StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPPOSORGREL_FIELDS), ","), currentDate, currentDate, personIdList, employeeList, null);
        } else {
            HashSet<Long> empPosOrgRelSet = new HashSet<>(empPosOrgRelId);
            empPosOrgRelArr = hrpimService
                    .listIntersectBusinessInfo("hrpi_empposorgrel", StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPPOSORGREL_FIELDS), ","),
                            WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), personIdList,
                            employeeList, null).stream().filter(d -> "1".equals(d.getString("datastatus")) && empPosOrgRelSet.contains(d.getLong("boid")))
                    .collect(Collectors.toList());
        }
        // Dept-employee rows always span the full range, so any relation can resolve its
        // department record. A repeated id makes toMap throw.
        List<DynamicObject> depempArr = hrpimService.listIntersectBusinessInfo("hrpi_depemp",
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.DEPEMP_FIELDS), ","),
                WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), personIdList, employeeList, null);
        Map<Long, DynamicObject> depempGroupBy = depempArr.stream().collect(Collectors.toMap(d -> d.getLong("id"), Function.identity()));

        // Unlike the historical path, relations are grouped by person here.
        Map<Object, List<DynamicObject>> empPosOrgRelGroupBy = empPosOrgRelArr.stream().collect(Collectors.groupingBy(d -> d.getLong("person.id")));
        List<DynamicObject> cpmepmArr;
        // Company-employee rows follow the same two modes. In the explicit mode they are
        // restricted to those referenced by the selected relations and to datastatus "1".
        if (CollectionUtils.isEmpty(empPosOrgRelId)) {
            cpmepmArr = hrpimService.listIntersectBusinessInfo("hrpi_cmpemp",
                    StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.CPMEPM_FIELDS), ","), currentDate, currentDate, personIdList, employeeList, null);
        } else {
            Set<Long> cpmepmSetId = empPosOrgRelArr.stream().map(d -> d.getLong("cmpemp.id")).collect(Collectors.toSet());
            cpmepmArr = hrpimService.listIntersectBusinessInfo("hrpi_cmpemp",
                            StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.CPMEPM_FIELDS), ","),
                            WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), personIdList, employeeList, null)
                    .stream().filter(d -> "1".equals(d.getString("datastatus")) && cpmepmSetId.contains(d.getLong("boid"))).collect(Collectors.toList());
        }
        Map<Object, List<DynamicObject>> cpmepmGroupBy = cpmepmArr.stream().collect(Collectors.groupingBy(d -> d.getLong("person.id")));

        // Every deduplicated id yields a model, even one with no data. Each field is set only when
        // a record exists, so absent data leaves that field unset.
        for (Long personId : personIdList) {
            AttendPersonCurrModel attendPersonCurrModel = new AttendPersonCurrModel();
            if (personBaseInfoToMap.get(personId) != null) {
                attendPersonCurrModel.setPerson(genPerson(personBaseInfoToMap.get(personId)));
            }
            if (fertilityInfoToMap.get(personId) != null) {
                attendPersonCurrModel.setFertilityInfo(genFertilityInfo(fertilityInfoToMap.get(personId)));
                // The full fertility list is set only when a chosen record exists for the person.
                if (fertilityInfoGroupBy.get(personId) != null) {
                    attendPersonCurrModel.setFertilityInfoList(fertilityInfoGroupBy.get(personId).stream()
                            .map(this::genFertilityInfo).collect(Collectors.toList()));
                }
            }
            if (perNotPropToMap.get(personId) != null) {
                attendPersonCurrModel.setPerNonTsProp(genPerNonTsProp(perNotPropToMap.get(personId)));
            }
            if (perPropGroupBy.get(personId) != null) {
                attendPersonCurrModel.setPerTsProp(this.getEntityOneTimeSeqBo(perPropGroupBy.get(personId), this::genPerTsProp));
            }
            if (contrWorkLocArrGroupBy.get(personId) != null) {
                attendPersonCurrModel.setContrWorkLoc(this.getEntityOneTimeSeqBo(contrWorkLocArrGroupBy.get(personId), this::genContrWorkLoc));
            }
            if (employeeGroupBy.get(personId) != null) {
                attendPersonCurrModel.setEmployee(this.getEntityOneTimeSeqBo(employeeGroupBy.get(personId), this::genEmployee));
            }
            if (empentrelGroupBy.get(personId) != null) {
                attendPersonCurrModel.setEmpEntRel(this.getEntityOneTimeSeqBo(empentrelGroupBy.get(personId), this::genEmpEntRel));
            }
            if (trialPeriodGroupBy.get(personId) != null) {
                attendPersonCurrModel.setTrialPeriod(this.getEntityOneTimeSeqBo(trialPeriodGroupBy.get(personId), this::genTrialPeriod));
            }
            if (empJobRelGroupBy.get(personId) != null) {
                attendPersonCurrModel.setEmpJobRel(this.getEntityOneTimeSeqBo(empJobRelGroupBy.get(personId), this::genEmpJobRel));
            }
            if (cpmepmGroupBy.get(personId) != null) {
                // Each company-employee row becomes its own single-record sequence.
                attendPersonCurrModel.setCmpEmpList(cpmepmGroupBy.get(personId)
                        .stream().map(cmpemp -> this.getEntityOneTimeSeqBo(cmpemp, this::genCmpEmp)).collect(Collectors.toList()));
            }
            if (empPosOrgRelGroupBy.get(personId) != null) {
                // Each relation is converted with the dept-employee map so its department record
                // can be resolved by id.
                attendPersonCurrModel.setEmpPosOrgRelList(empPosOrgRelGroupBy.get(personId)
                        .stream().map(empPosOrgRel -> genEmpPosOrgRel(empPosOrgRel, depempGroupBy)).collect(Collectors.toList()));
            }
            attendPersonCurrModels.add(attendPersonCurrModel);
        }
        attendPersonCurrResult.setAttendPersonCurrModels(attendPersonCurrModels);
        // Org, position and job ids come from the relation rows actually selected, so explicit-id
        // calls load only what those relations reference.
        Set<Long> companySet = empPosOrgRelArr.stream().map(dynamicObject -> dynamicObject.getLong("company.id")).collect(Collectors.toSet());
        Set<Long> adminOrgSet = empPosOrgRelArr.stream().map(dynamicObject -> dynamicObject.getLong("adminorg.id")).collect(Collectors.toSet());
        Set<Long> positionSet = empPosOrgRelArr.stream().map(dynamicObject -> dynamicObject.getLong("position.id")).collect(Collectors.toSet());
        Set<Long> jobSet = empPosOrgRelArr.stream().map(dynamicObject -> dynamicObject.getLong("job.id")).collect(Collectors.toSet());
        HAOSMServiceImpl instanceHaos = HAOSMServiceImpl.getInstance();
        // getCurrentEntityMap, from the inherited service, turns the version data for the current
        // instant into models built by the given gen* method.
        attendPersonCurrResult.setAdminOrgMap(getCurrentEntityMap(instanceHaos.batchGetOrgInfo(currentDate, currentDate,
                new ArrayList<>(adminOrgSet)), this::genAdminOrg));
        attendPersonCurrResult.setCompanyMap(getCurrentEntityMap(instanceHaos.batchGetOrgInfo(currentDate, currentDate,
                new ArrayList<>(companySet)), this::genCompany));
        HBJMMServiceImpl instanceHBJM = HBJMMServiceImpl.getInstance();
        attendPersonCurrResult.setPositionMap(getCurrentEntityMap(HBPMMServiceImpl.getInstance().
                queryPositionHisVersion(currentDate, currentDate, new ArrayList<>(positionSet)), this::genPosition));
        attendPersonCurrResult.setJobMap(getCurrentEntityMap(instanceHBJM.getJobVersionChangeInfoByEventId(currentDate, currentDate,
                new ArrayList<>(jobSet)), this::genJob));
        if (logger.isInfoEnabled()) {
            logger.info("getCurrentAttPersonByEmpRel AttendPersonCurrResult {}", JSON.toJSONString(attendPersonCurrResult));
        }
        return attendPersonCurrResult;
    }

    @Override
    public DynamicObject[] queryAttendPersonByPersonIds(List<Long> personIdList, String properties) {
        logger.info("AttendPersonServiceImpl.queryAttendPersonByPersonId, personId->{}, properties->{}, qFilter->{}", personIdList, properties);
        QFilter[] qFilters = {new QFilter("person", "in", personIdList)};
        // An empty properties string loads full objects; otherwise only the listed fields are
        // queried.
        return HRStringUtils.isEmpty(properties) ? attPersonHelper.loadDynamicObjectArray(qFilters) : attPersonHelper.queryOriginalArray(properties, qFilters);
    }

    @Override
    public Map<Long, AttendPersonOtherInfo> batchQueryAttPersonOtherInfoByPersonIds(List<Long> personIds) {
        QFilter qFilter = new QFilter("person", "in", personIds);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attperotherinfo");
        // Only the person id and the first effective date are read from the other-info entity.
        DynamicObject[] dys = helper.queryOriginalArray("person.id, qtfirsteffectdate", new QFilter[]{qFilter});
        if (dys != null && dys.length > 0) {
            // If a person has several rows, the first is kept.
            return Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong("person.id"), dy ->
                    AttendPersonOtherInfo.create().qtFirstEffectDate(dy.getDate("qtfirsteffectdate")).build(), (a, b) -> a));
        }
        // No rows gives an empty map, not null.
        return Maps.newHashMapWithExpectedSize(1);
    }

    /**
     * Converts, for each business-object id, a list of raw version maps into a TimeSeqBo of
     * models. Each map becomes a TimeSeqInfoImpl via the inherited getTimeSeqInfo, and its "name"
     * value is passed together with it to the given builder.
     */
    public <T extends AbstractTimeSeqVersion> Map<Long, TimeSeqBo<T>> getTimeSeqBoMap(Map<Long, List<Map<String, Object>>> entityListMap,
                                                                                      BiFunction<TimeSeqInfoImpl, String, T> function) {
        Map<Long, TimeSeqBo<T>> entityTimeSeqBoMap = Maps.newHashMapWithExpectedSize(entityListMap.size());
        for (Map.Entry<Long, List<Map<String, Object>>> entityEntries : entityListMap.entrySet()) {
            List<Map<String, Object>> entityMapList = entityEntries.getValue();
            Long boId = entityEntries.getKey();
            List<T> entityList = Lists.newArrayListWithExpectedSize(entityMapList.size());
            for (Map<String, Object> entityMap : entityMapList) {
                TimeSeqInfoImpl timeSeqInfo = getTimeSeqInfo(boId, entityMap);
                entityList.add(function.apply(timeSeqInfo, (String) entityMap.get("name")));
            }
            // If ofMultiTimeSeq rejects an id's versions, the error is logged and that id is
            // skipped, so callers see no entry for it instead of a failure.
            try {
                entityTimeSeqBoMap.put(boId, TimeSeqBo.ofMultiTimeSeq(entityList));
            } catch (Exception exception) {
                logger.error(exception);
                logger.error("getTimeSeqBoMap error boId = {}", boId);
            }
        }
        return entityTimeSeqBoMap;
    }

    /**
     * Builders of this shape are passed as method references to getTimeSeqBoMap and
     * getCurrentEntityMap; each copies the time-sequence info and the name into a Company.
     */
    public Company genCompany(TimeSeqInfoImpl timeSeqInfo, String name) {
        return Company.withTimeSeq(timeSeqInfo).name(name).build();
    }

    /**
     * Builds an AdminOrg from one version's time-sequence info and name.
     */
    public AdminOrg genAdminOrg(TimeSeqInfoImpl timeSeqInfo, String name) {
        return AdminOrg.withTimeSeq(timeSeqInfo).name(name).build();
    }

    /**
     * Builds a Position from one version's time-sequence info and name.
     */
    public Position genPosition(TimeSeqInfoImpl timeSeqInfo, String name) {
        return Position.withTimeSeq(timeSeqInfo).name(name).build();
    }

    /**
     * Builds a Job from one version's time-sequence info and name.
     */
    public Job genJob(TimeSeqInfoImpl timeSeqInfo, String name) {
        return Job.withTimeSeq(timeSeqInfo).name(name).build();
    }

}
