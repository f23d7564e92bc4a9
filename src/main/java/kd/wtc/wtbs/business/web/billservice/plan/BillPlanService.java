/*
 * Resolves, for batches of attendance files and dates, which plan version applies and which engine
 * rules match, so that many requests share a few bulk queries instead of one lookup each.
 * fillPlanByAttFileAndDate loads each file's schedule side-table rows, then loads every history
 * version of the referenced plans in one query, and finally picks for each request the side row
 * covering its date and the plan version for that date. getRuleDyInEngine flattens files, plans
 * and dates into deduplicated engine inputs, drops incomplete ones, calls the engine once and pads
 * unanswered plans with empty results. matchEngineRuleBoId later finds a result by the
 * plan_date_version sign from getEngineSign, so both sides must build signs the same way. The
 * service keeps no mutable state; its singleton comes from the application context.
 */
package kd.wtc.wtbs.business.web.billservice.plan;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineService;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.constants.engine.EngineRuleSetEnum;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 单据-规则引擎接口服务
 * 为节约单次查询引擎的时间，提供批量查询能力
 */
public class BillPlanService {

    /**
     * The field is named Log, so inside this class the calls Log.info and Log.isInfoEnabled go to
     * this logger instance rather than to the Log type.
     */
    private static final Log Log = LogFactory.getLog(BillPlanService.class);

    /**
     * Resolved once when the class loads; getInstance hands out this bean, and matchEngineRuleBoId
     * uses it to build signs.
     */
    private static final BillPlanService INS = WTCAppContextHelper.getBean(BillPlanService.class);

    public static BillPlanService getInstance() {
        return INS;
    }

    /**
     * 按照人员档案版本想要的数据，填充到dutyDatePlanInfos里
     *
     * @param dutyDatePlanInfos 待填充对象，包含人员档案和查询日期
     * @param scheduleEnum      人员档案关联的方案类型
     */
    @SuppressWarnings("rawtypes")


    public void fillPlanByAttFileAndDate(List<BillDutyDatePlanInfo> dutyDatePlanInfos,
                                         AttFileScheduleEnum scheduleEnum, final String planEntityName) {
        // An empty request list or a blank plan entity name is rejected before any query runs.
        if (CollectionUtils.isEmpty(dutyDatePlanInfos) || HRStringUtils.isEmpty(planEntityName)) {
            throw new KDBizException(ResManager.loadKDString("参数错误。", "BillPlanService_0", "wtc-wtbs-business", new Object[0]));
        }

        // 1，过滤出主键集合 2. 查到人员档案关联的方案主键和所有生效区间 3，查到 流水数据 {主键，流水数据}
        Set<Long> attFileBoIds =
                dutyDatePlanInfos.stream().map(BillDutyDatePlanInfo::getAttFileBoId).collect(Collectors.toSet());

        //人员关联考勤组流水id与考勤组关联#查询区间
        Map<Long, List<DynamicObject>> attFileBoIdAndSideTablePlanDy = getAttFileBoIdAndSideTablePlanDy(attFileBoIds, scheduleEnum);
        //人员关联考勤组流水id与查询区间#考勤组
        Map<Long, List<DynamicObject>> attFileVidAndPlanVersion = getPlanDyByAttFilePlan(attFileBoIdAndSideTablePlanDy, scheduleEnum, planEntityName);

        // Each request is resolved independently against the maps built above; requests for the
        // same file share that file's side rows and loaded versions.
        for (BillDutyDatePlanInfo dutyDatePlanInfo : dutyDatePlanInfos) {
            long attFileBoId = dutyDatePlanInfo.getAttFileBoId();
            Date queryDate = dutyDatePlanInfo.getQueryDate();

            List<DynamicObject> hisPlanDys = attFileVidAndPlanVersion.get(attFileBoId);
            List<DynamicObject> sideTablePlanDys = attFileBoIdAndSideTablePlanDy.get(attFileBoId);
            // A file with no schedule rows or no loaded versions gets an empty list, so the loop
            // below finds nothing and planBoId stays 0.
            sideTablePlanDys = sideTablePlanDys == null ? Collections.emptyList() : sideTablePlanDys;
            hisPlanDys = hisPlanDys == null ? Collections.emptyList() : hisPlanDys;

            // Stays 0 when no side row covers the query date; in that case sidePlanDy is also left
            // as it was on the request object.
            long planBoId = 0L;
            // If several rows' ranges contain the date, the last one in list order wins, because
            // each later match overwrites both sidePlanDy and planBoId.
            for (DynamicObject sideTablePlanDy : sideTablePlanDys) {
                // betweenDay checks the date against the row's startdate and enddate, the two
                // range fields requested in getAttFileBoIdAndSideTablePlanDy.
                if (WTCDateUtils.betweenDay(queryDate, sideTablePlanDy.getDate("startdate"), sideTablePlanDy.getDate("enddate"))) {
                    dutyDatePlanInfo.setSidePlanDy(sideTablePlanDy);
                    // Reads the plan key from the path "<scheduleEnum key>.id", the same property
                    // requested from the schedule query; the path must match exactly or the value
                    // will not be found.
                    planBoId = sideTablePlanDy.getLong(WTCStringUtils.joinStr(scheduleEnum.getKey(), ".", "id"));
                }
            }
            // The chosen plan id, the date and this file's loaded versions go to
            // getSeqHisDyByDate, which selects the version stored as planDy.
            DynamicObject planDy = UnifyBillCommonHelper.getSeqHisDyByDate(planBoId, queryDate, hisPlanDys);

            dutyDatePlanInfo.setPlanDy(planDy);

        }


    }


    /**
     * 人员关联考勤组流水id与考勤组关联#查询区间
     *
     * @param attFileBoIds 人员档案主键
     * @param scheduleEnum 人员档案关联的方案类型
     * @return 人员档案关联方案的区间数据
     */


    private Map<Long, List<DynamicObject>> getAttFileBoIdAndSideTablePlanDy(
            Set<Long> attFileBoIds,
            AttFileScheduleEnum scheduleEnum) {
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setFileBoIdSet(attFileBoIds);
        // Only schedule rows whose busy status is "1" are requested.
        queryParam.setBusyStatus(Sets.newHashSet("1"));
        String planId = WTCStringUtils.joinStr(scheduleEnum.getKey(), ".", "id");
        // The property list must contain the plan id path and startdate/enddate, because
        // fillPlanByAttFileAndDate and getPlanDyByAttFilePlan read exactly these fields from the
        // returned rows.
        queryParam.setProperties(WTCStringUtils.joinOnComma(planId, "attfileid.id",
                "startdate", "enddate"));

        AttFileScheduleServiceImpl attFileImpl = new AttFileScheduleServiceImpl();
        // 人员关联考勤组流水id与考勤组区间关联记录
        Map<Long, List<DynamicObject>> longListMap = attFileImpl.queryAttFileSchedule(scheduleEnum, queryParam);
        // A null result becomes an empty map, so the caller can call get and forEach without null
        // checks.
        if (longListMap == null) {
            return Collections.emptyMap();
        }
        return longListMap;
    }

    /**
     * Collects the plan ids from every file's schedule rows, loads all history versions of those
     * plans in one query, and then gives each file the versions whose boid is one of its own plan
     * ids.
     */
    private static Map<Long, List<DynamicObject>> getPlanDyByAttFilePlan(Map<Long, List<DynamicObject>> attFileBoIdAndSideTablePlanDy, AttFileScheduleEnum scheduleEnum, String planEntityName) {


        Map<Long, List<Long>> attFileIdAndPlanBoIds = Maps.newHashMapWithExpectedSize(attFileBoIdAndSideTablePlanDy.size());
        Set<Long> planBoIds = Sets.newHashSetWithExpectedSize(attFileBoIdAndSideTablePlanDy.size());

        // 人员关联考勤组流水id 与 当前人所有的考勤组流水boIds 的映射
        attFileBoIdAndSideTablePlanDy.forEach((key, attFilePlanDyLists) -> {
            List<Long> planBoIdsInOneAttFile = Lists.newArrayListWithExpectedSize(attFilePlanDyLists.size());
            for (DynamicObject attFilePlanDy : attFilePlanDyLists) {
                // A file may list the same plan id twice when that plan covers several ranges; the
                // shared planBoIds set removes such duplicates and also those across files before
                // the single query.
                long boId = attFilePlanDy.getLong(WTCStringUtils.joinStr(scheduleEnum.getKey(), ".", "id"));
                planBoIdsInOneAttFile.add(boId);
                planBoIds.add(boId);
            }
            attFileIdAndPlanBoIds.put(key, planBoIdsInOneAttFile);
        });

        // One query for all files instead of one per file, with the date window running from the
        // helper's minimum end date to its maximum end date.
        DynamicObject[] allSeqHisDys = UnifyBillCommonHelper.getAllSeqHisDys(planEntityName, WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), planBoIds);


        // 人员关联考勤组流水id 与 考勤组历史流水对象的映射
        Map<Long, List<DynamicObject>> attFileIdAndPlanDy = Maps.newHashMapWithExpectedSize(allSeqHisDys.length);

        // 把历史流水对象与人员档案做关联
        for (Map.Entry<Long, List<Long>> attFileAndPlanBoIds : attFileIdAndPlanBoIds.entrySet()) {
            // Each file scans the whole version array, so the cost grows with files times
            // versions; the capacity is only a sizing hint.
            List<DynamicObject> planDys = Lists.newArrayListWithExpectedSize(planBoIds.size());
            Long attFileBoId = attFileAndPlanBoIds.getKey();
            List<Long> planBoIdsInAttFile = attFileAndPlanBoIds.getValue();

            for (DynamicObject planHisDy : allSeqHisDys) {
                // A version belongs to this file when its boid field id appears in the file's plan
                // id list.
                if (planBoIdsInAttFile.contains(HistoryEntityUtils.getDynamicObjectFieldId(planHisDy, "boid"))) {
                    planDys.add(planHisDy);
                }
            }
            // A file whose plans returned no versions still gets an entry, holding an empty list.
            attFileIdAndPlanDy.put(attFileBoId, planDys);
        }


        return attFileIdAndPlanDy;
    }


    /**
     * 获取 规则引擎接口返回数据
     * 冗余老程序数据
     */
    @Deprecated
    public List<PlanRuleEngineOutParam> getRuleDyInEngine(Map<Long, List<DynamicObject>> attFileBoIdAndPlanDyMap, Map<Long, DynamicObject> attFileBoIdAndDy,
                                                          PlanSceneEnum planSceneEnum) {
        // Wraps each file's single version object in a one-element list and uses today's date as
        // the only query date, then delegates to the four-argument overload.
        Map<Long, List<DynamicObject>> convert = new HashMap<>(16);
        Map<Long, List<LocalDate>> queryDates = new HashMap<>(16);
        // A null or empty version map leaves both built maps empty before the call is delegated.
        if (WTCCollections.isNotEmpty(attFileBoIdAndDy)) {
            for (Map.Entry<Long, DynamicObject> idAndDy : attFileBoIdAndDy.entrySet()) {
                convert.put(idAndDy.getKey(), Lists.newArrayList(idAndDy.getValue()));
                // LocalDate.now reads the system clock in the default time zone, so the query date
                // is the server's current day.
                queryDates.put(idAndDy.getKey(), Lists.newArrayList(LocalDate.now()));
            }
        }

        return getRuleDyInEngine(attFileBoIdAndPlanDyMap, convert, queryDates, planSceneEnum);
    }


    /**
     * 获取规则引擎返回的数据
     *
     * @param attFileBoIdAndPlanDyMap      人员关联的考勤组 流水
     * @param attFileBoIdAndVersionDy      人员版本
     * @param queryDates                   查询日期
     * @param planSceneEnum                考勤组接口枚举
     */
    public List<PlanRuleEngineOutParam> getRuleDyInEngine(Map<Long, List<DynamicObject>> attFileBoIdAndPlanDyMap, Map<Long, List<DynamicObject>> attFileBoIdAndVersionDy,
                                                          Map<Long, List<LocalDate>> queryDates, PlanSceneEnum planSceneEnum) {

        // A null or empty plan map returns an empty list without querying policies or calling the
        // engine.
        if (attFileBoIdAndPlanDyMap == null || attFileBoIdAndPlanDyMap.size() == 0) {
            return Collections.emptyList();
        }

        Set<Long> planIds = new HashSet<>(16);
        for (Map.Entry<Long, List<DynamicObject>> attFileBoIdAndPlan : attFileBoIdAndPlanDyMap.entrySet()) {
            Set<Long> collect;
            // The ids of all plan objects across every file go into one set, so policies are
            // fetched in a single lookup.
            collect = attFileBoIdAndPlan.getValue().stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
            planIds.addAll(collect);
        }

        if (Log.isInfoEnabled()) {
            Log.info("BillPlanService_getRuleDyInEngine planIds.size = {}", planIds.size());
        }

        // A plan needs engine evaluation only if one of its policy rows has the ENGINE ruleset
        // value; plans without such a row are skipped when the inputs are built.
        List<DynamicObject> ruleAssociationDyList = PlanRuleEngineHelper.getPolicyByPlanIds(planIds);
        Set<Long> needQueryEngine = Sets.newHashSetWithExpectedSize(ruleAssociationDyList.size());
        for (DynamicObject ruleAssociationDy : ruleAssociationDyList) {
            String ruleSet = ruleAssociationDy.getString("ruleset");
            if (HRStringUtils.equals(ruleSet, EngineRuleSetEnum.ENGINE.getVal())) {
                needQueryEngine.add(ruleAssociationDy.getLong("planid"));
            }
        }


        List<PlanRuleEngineInParam> planIdAndRuleEnginePolicyOri = getPlanIdAndRuleEnginePolicy(attFileBoIdAndPlanDyMap, attFileBoIdAndVersionDy, needQueryEngine, queryDates);
        // The copy is filtered below, while planIdAndRuleEnginePolicyOri keeps every built
        // request, including removed ones, for the padding loop at the end.
        List<PlanRuleEngineInParam> planIdAndRuleEnginePolicy = new ArrayList<>(planIdAndRuleEnginePolicyOri.size());
        planIdAndRuleEnginePolicy.addAll(planIdAndRuleEnginePolicyOri);

        Log.info("BillPlanService.getRuleDyInEngine planSceneEnum = {},planIdAndRuleEnginePolicy.size = {}", planSceneEnum, planIdAndRuleEnginePolicy.size());


        // 过滤引擎参数数据中，出现DynamicObject属性为null的情况
        Iterator<PlanRuleEngineInParam> iterator = planIdAndRuleEnginePolicy.iterator();
        // Removes inputs whose attFile, date or plan is null, logging each missing part, so the
        // engine receives only complete parameters.
        while (iterator.hasNext()) {
            PlanRuleEngineInParam planRuleEngineInParam = iterator.next();
            DynamicObject attFile = planRuleEngineInParam.getAttFile();
            Date date = planRuleEngineInParam.getDate();
            DynamicObject plan = planRuleEngineInParam.getPlan();
            boolean paramCheck = true;
            if (attFile == null) {
                Log.info("BillPlanService.getRuleDyInEngine attFile is null");
                paramCheck = false;
            }
            if (date == null) {
                Log.info("BillPlanService.getRuleDyInEngine date is null");
                paramCheck = false;
            }
            if (plan == null) {
                Log.info("BillPlanService.getRuleDyInEngine plan is null");
                paramCheck = false;
            }
            if (!paramCheck) {
                iterator.remove();
            }
        }
        Log.info("BillPlanService.getRuleDyInEngine after filter planSceneEnum = {},planIdAndRuleEnginePolicy.size = {}", planSceneEnum, planIdAndRuleEnginePolicy.size());


        // One batch call covers all remaining inputs for the scene; a null reply is treated as an
        // empty list.
        List<PlanRuleEngineOutParam> planRuleEngineOutParams = PlanRuleEngineService.getInstance().batchCallRuleEngine(planSceneEnum, planIdAndRuleEnginePolicy);
        planRuleEngineOutParams = planRuleEngineOutParams == null ? Collections.emptyList() : planRuleEngineOutParams;
        Log.info("BillPlanService.getRuleDyInEngine planRuleEngineOutParams.size = {}", planRuleEngineOutParams.size());

        for (PlanRuleEngineOutParam planRuleEngineOutParam : planRuleEngineOutParams) {
            // Null or empty rule lists are normalised to an empty list so later code can iterate
            // them; such results still count as matched in matchEngineRuleBoId.
            if (CollectionUtils.isEmpty(planRuleEngineOutParam.getRules())) {
                planRuleEngineOutParam.setRules(Collections.emptyList());
                Log.info("BillPlanService.getRuleDyInEngine rules is empty = {}", CollectionUtils.isEmpty(planRuleEngineOutParam.getRules()));
            }
        }

        List<PlanRuleEngineOutParam> planRuleEngineOutParamsResult = new ArrayList<>(10);
        // For each original request, looks for any engine result with the same plan primary key
        // and, if none exists, adds a placeholder with a null rule, empty rules and the request's
        // date, plan and file. Matching uses only the plan key: if plan P was requested for days
        // D1 and D2 and the engine answered only D1, D2 gets no placeholder.
        for (PlanRuleEngineInParam planRuleEngineInParam : planIdAndRuleEnginePolicyOri) {
            Object requestPkValue = planRuleEngineInParam.getPlan().getPkValue();
            boolean match = false;
            for (PlanRuleEngineOutParam planRuleEngineOutParam : planRuleEngineOutParams) {
                Object pkValue = planRuleEngineOutParam.getPlan().getPkValue();
                if (requestPkValue.equals(pkValue)) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                Log.info("BillPlanService.getRuleDyInEngine do new planRuleEngineOutParam self planPkId = {}", requestPkValue);
                PlanRuleEngineOutParam outParam = new PlanRuleEngineOutParam();
                outParam.setRule(null);
                outParam.setDate(planRuleEngineInParam.getDate());
                outParam.setRules(Collections.emptyList());
                outParam.setPlan(planRuleEngineInParam.getPlan());
                outParam.setAttFileDy(planRuleEngineInParam.getAttFile());
                planRuleEngineOutParamsResult.add(outParam);
            }
        }
        Log.info("BillPlanService.getRuleDyInEngine planRuleEngineOutParamsSelf.size={}", planRuleEngineOutParamsResult.size());

        // Placeholders come first and engine results follow; callers look results up by sign, not
        // by position.
        planRuleEngineOutParamsResult.addAll(planRuleEngineOutParams);
        return planRuleEngineOutParamsResult;
    }


    /**
     * @param attFileBoIdAndPlanDyMap  人员关联的考勤组 流水
     * @param attFileBoIdAndVersionDy  人员版本
     * @param queryDates               查询日期
     */
    private List<PlanRuleEngineInParam> getPlanIdAndRuleEnginePolicy(Map<Long, List<DynamicObject>> attFileBoIdAndPlanDyMap,
                                                                     Map<Long, List<DynamicObject>> attFileBoIdAndVersionDy,
                                                                     Set<Long> needQueryEngine, Map<Long, List<LocalDate>> queryDates) {


        // 每个人的查询日期和考勤组可能不同，把参数拉平成一维列表

        List<PlanRuleEngineInParam> result = Lists.newArrayListWithExpectedSize(10);

        BillAttFileService attFileService = BillAttFileService.getInstance();

        Set<String> signSet = new HashSet<>(16);
        // Flattens file, then plan, then query date into one input for each distinct combination
        // of plan, date and file version.
        for (Map.Entry<Long, List<DynamicObject>> attFileBoIdAndPlanDy : attFileBoIdAndPlanDyMap.entrySet()) {
            Long attFileBoId = attFileBoIdAndPlanDy.getKey();
            List<DynamicObject> planDyList = attFileBoIdAndPlanDy.getValue();
            for (DynamicObject planDy : planDyList) {
                // Plans that were not marked as engine-driven produce no input.
                if (!needQueryEngine.contains(planDy.getLong("id"))) {
                    continue;
                }
                // queryDates must hold an entry for every file that has an engine-driven plan,
                // because the list is iterated directly.
                List<LocalDate> localDates = queryDates.get(attFileBoId);
                for (LocalDate localDate : localDates) {

                    // Picks from the file's version list the version for this date; that version
                    // is part of both the sign and the input.
                    DynamicObject attFileVersionByDate = attFileService.getAttFileVersionByDate(attFileBoIdAndVersionDy.get(attFileBoId), WTCDateUtils.toDate(localDate));
                    // 若以上参数相同无需重复查询
                    String sign = getEngineSign(planDy, localDate, attFileVersionByDate);
                    // signSet.add returns false for a repeated sign; for example, two files whose
                    // versions both resolve to id 7 for plan 5 on the same day produce one input
                    // only.
                    if (signSet.add(sign)) {
                        PlanRuleEngineInParam planRuleEngineInParam = new PlanRuleEngineInParam();
                        planRuleEngineInParam.setAttFile(attFileVersionByDate);
                        planRuleEngineInParam.setPlan(planDy);
                        planRuleEngineInParam.setDate(WTCDateUtils.toDate(localDate));
                        result.add(planRuleEngineInParam);
                    }

                }
            }
        }


        return result;

    }

    /**
     * Builds "planId_date_versionId", with 0 for a null plan or version and the minimum end date
     * for a null date; for example, plan 12 and version 34 on day d give "12_d_34", where d is
     * LocalDate.toString in yyyy-MM-dd form.
     */
    public String getEngineSign(DynamicObject planDy, LocalDate date, DynamicObject attFileVersionDy) {
        long planId = planDy == null ? 0L : planDy.getLong("id");
        LocalDate queryDate = date == null ? WTCDateUtils.toLocalDate(WTCDateUtils.getMinEndDate()) : date;
        long attFileVersionId = attFileVersionDy == null ? 0L : attFileVersionDy.getLong("id");
        return planId + "_" + queryDate.toString() + "_" + attFileVersionId;
    }


    /**
     * 通过动态实体和查询日期返回是否在规则引擎结果中，以及匹配规则的boid集合
     *
     * @param needMatchPlan                 考勤组，可以是考勤组对象，班次对象
     * @param queryDate                     查询日期
     * @param matchEngineAttFileDy          人员版本
     * @param planRuleEngineOutParamList    规则引擎返回集合
     */
    @SuppressWarnings("rawtypes")
    public Tuple<Boolean, List<Long>> matchEngineRuleBoId(DynamicObject needMatchPlan,
                                                          LocalDate queryDate,
                                                          DynamicObject matchEngineAttFileDy,
                                                          List<PlanRuleEngineOutParam> planRuleEngineOutParamList) {
        // An empty result list or a null plan gives (false, empty list).
        if (kd.bos.orm.util.CollectionUtils.isEmpty(planRuleEngineOutParamList) || needMatchPlan == null) {
            return new Tuple<>(Boolean.FALSE, Collections.emptyList());
        }

        BillPlanService planService = BillPlanService.getInstance();
        // The request's sign is built the same way as each result's sign below, which is the only
        // link between a request and its engine result.
        String engineSign = planService.getEngineSign(needMatchPlan, queryDate, matchEngineAttFileDy);

        for (PlanRuleEngineOutParam ruleEngineOutParam : planRuleEngineOutParamList) {
            // The result's Date is converted to LocalDate first, so both signs use the same day
            // format.
            String engineSignResult = planService.getEngineSign(ruleEngineOutParam.getPlan(), WTCDateUtils.toLocalDate(ruleEngineOutParam.getDate()), ruleEngineOutParam.getAttFileDy());
            // The first result with an equal sign decides: empty rules give (true, empty list),
            // meaning the engine was consulted but no rule matched, and padded placeholders match
            // the same way; otherwise each rule's boid is returned.
            if (HRStringUtils.equals(engineSign, engineSignResult)) {
                List<DynamicObject> rules = ruleEngineOutParam.getRules();
                if (kd.bos.orm.util.CollectionUtils.isEmpty(rules)) {
                    return new Tuple<>(Boolean.TRUE, Collections.emptyList());
                }
                return new Tuple<>(Boolean.TRUE, rules.stream().map(dy -> (Long) HistoryEntityUtils.getDynamicObjectFieldId(dy, "boid")).collect(Collectors.toList()));
            }
        }

        return new Tuple<>(Boolean.FALSE, Collections.emptyList());
    }


    /**
     * 获取剩余数据中侧表数据
     */
    public Optional<DynamicObject> getSideDy(List<BillDutyDatePlanInfo> allData, long queryAttFileBoId, Date queryDate) {

        // A null date or an empty list gives an empty Optional at once.
        if (queryDate == null || WTCCollections.isEmpty(allData)) {
            return Optional.empty();
        }

        for (BillDutyDatePlanInfo allDatum : allData) {
            if (allDatum == null) {
                continue;
            }
            boolean attFileBoIdEquals = queryAttFileBoId == allDatum.getAttFileBoId();
            // Both dates are cut to the start of the day, so times are ignored; entries with a
            // null query date never match.
            boolean dateEquals = allDatum.getQueryDate() != null && WTCDateUtils.getDayStart(allDatum.getQueryDate()).equals(WTCDateUtils.getDayStart(queryDate));


            // The first entry with the same file and day decides, even if its side row is null;
            // later entries with the same key are not checked.
            if (attFileBoIdEquals && dateEquals) {
                if (allDatum.getSidePlanDy() == null) {
                    return Optional.empty();
                }
                return Optional.of(allDatum.getSidePlanDy());
            }

        }

        return Optional.empty();
    }


    /**
     * 传的是版本
     * 查询考勤组是否使用了规则引擎
     *
     * @param planVersionDys planVersionDys
     * @return key为考勤组版本主键，value为是否有引擎
     */
    public Map<Long, Boolean> usePlanEngine(List<DynamicObject> planVersionDys) {
        // The input holds plan versions, so the ids collected below are version ids and become the
        // keys of the result.
        if (WTCCollections.isEmpty(planVersionDys)) {
            return Collections.emptyMap();
        }

        Set<Long> planIds = new HashSet<>(16);
        for (DynamicObject planDy : planVersionDys) {
            if (planDy != null) {
                long planVersionId = planDy.getLong("id");
                planIds.add(planVersionId);
            }
        }

        List<DynamicObject> policyByPlanIds = PlanRuleEngineHelper.getPolicyByPlanIds(planIds);

        // Any policy row marks the version as using the engine, whatever its ruleset, whereas
        // getRuleDyInEngine also requires the ENGINE ruleset value.
        Set<Long> engineIdSet = policyByPlanIds.stream().map(dy -> dy.getLong("planid")).collect(Collectors.toSet());

        Map<Long, Boolean> result = new HashMap<>(16);

        // Null entries are skipped, and duplicate versions collapse into a single key with the
        // same value.
        for (DynamicObject planVersionDy : planVersionDys) {
            if (planVersionDy != null) {
                long planVersionId = planVersionDy.getLong("id");
                result.put(planVersionId, engineIdSet.contains(planVersionId));
            }
        }
        return result;
    }


}
