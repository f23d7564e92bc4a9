/*
 * Builds attendance shift and rule data for apply bills. It fetches duty shifts for attendance
 * file boids over a widened date window. It turns duty-shift/shift pairs into per-roster-date
 * ShiftDateVo ranges, either flat or grouped by attendance file boid, and computes absolute start
 * and end times of shift details. It resolves calculation rule entries for one attendance file by
 * chaining four steps: schedule rows sorted by start date, plan versions sorted by firstbsed,
 * rules (replaced by rule-engine output when a plan has a policy), and the rules' calculation
 * entries keyed by type id. All methods are static and share no mutable state beyond the logger.
 */
package kd.wtc.wtbs.business.util;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.takecardrule.ShiftDateVo;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.business.web.takecardrule.TakeCardRuleService;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 申请单据通用功能的入口工具类
 */
public class ApplyUtil {
    private static final Log log = LogFactory.getLog(ApplyUtil.class);
    /**
     * Seconds in one day, 24 × 60 × 60.
     */
    public static final int DAY_SECOND = 86400;

    /**
     * Throwing here stops instantiation even through reflection, since every member is static.
     */
    private ApplyUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns null, not an empty response, when the id list is empty or either date is null, so
     * callers must null-check. Otherwise the query runs from the start of the day before startDate
     * to the end of the day after endDate. For example, startDate on day D and endDate on day E
     * query from D−1 00:00 to the end of E+1, which also returns the neighbouring roster days'
     * shifts.
     */
    public static DutyShiftResponse getShift(List<Long> attFileBoIdList, Date startDate, Date endDate) {
        if (CollectionUtils.isEmpty(attFileBoIdList) || startDate == null || endDate == null) {
            log.info("排班接口入参 attFileBoIdList = {}，startDate= {}，endDate= {}", JSON.toJSON(attFileBoIdList), startDate, endDate);
            return null;
        }

        Date preDate = HRDateTimeUtils.addDay(startDate, -1);
        Date nextEndDate = HRDateTimeUtils.addDay(endDate, 1);
        Date otStartDateTime = WTCDateUtils.getDayStart(preDate);
        Date otEndDateTime = WTCDateUtils.getDayEnd(nextEndDate);
        log.info("ApplyUtil.DutyShiftResponse invoke attFileBoIdList = {}，startDate= {}，endDate= {}",
                JSON.toJSON(attFileBoIdList), otStartDateTime, otEndDateTime);
        return EvaluationServiceHelper.getDutyShiftsByAttFileBoId(attFileBoIdList, otStartDateTime, otEndDateTime);
    }

    /**
     * 组装每个自然日的班次范围
     */
    @Deprecated
    public static Map<Date, ShiftDateVo> getTackCardRangeMap(List<Tuple<DutyShift, Shift>> dutyShiftRangeList) {
        if (CollectionUtils.isEmpty(dutyShiftRangeList)) {
            return Collections.emptyMap();
        }
        // 处理获取自然日、班次
        List<ShiftDateVo> shiftDateVoList = getShiftDateVos(dutyShiftRangeList);
        // 计算每天的打卡时间范围
        Map<Date, ShiftDateVo> tackCardRangeHashMap = Maps.newHashMapWithExpectedSize(shiftDateVoList.size());
        for (ShiftDateVo shiftDateVo : shiftDateVoList) {
            Date rosterDate = shiftDateVo.getBelongDate();
            tackCardRangeHashMap.put(rosterDate, shiftDateVo);
        }
        return tackCardRangeHashMap;
    }


    /**
     * Creates one ShiftDateVo per tuple whose Shift is non-null and skips tuples with no shift.
     * The tuple's DutyShift is read without a null check, so it must be present whenever the shift
     * is. Work start and end come from the first and last shift details anchored at the roster
     * date. Clock-rule scope is filled in only after the whole list is built.
     */
    private static List<ShiftDateVo> getShiftDateVos(List<Tuple<DutyShift, Shift>> dutyShiftRangeList) {
        if (WTCCollections.isEmpty(dutyShiftRangeList)) {
            return Collections.emptyList();
        }
        List<ShiftDateVo> shiftDateVoList = Lists.newArrayListWithExpectedSize(dutyShiftRangeList.size());
        dutyShiftRangeList.forEach(dutyShiftRange -> {
            Shift shift = dutyShiftRange.item2;
            DutyShift dutyShift = dutyShiftRange.item1;
            if (shift != null) {
                ShiftDateVo shiftDateVo = new ShiftDateVo();
                shiftDateVo.setAttFileBoId(dutyShift.getAttFileBaseBoId());
                Long takeCardRulesId = shift.getClockRuleId();
                // A missing or zero clock rule id is only logged; the value is still stored, so
                // downstream rule lookups see null or 0.
                if (takeCardRulesId == null || takeCardRulesId.longValue() == 0) {
                    log.warn("ApplyUtil_getTackCardRangeMap ,shift.id = {},shift={}", shift.getId(), shift);
                }
                shiftDateVo.setRuleBid(takeCardRulesId);

                // Off/non-plan shifts get no work start or end dates. The flag is stored as the
                // string "true" or "false", and timeInShiftRange compares against that string.
                if (shift.getOffNonPlan()) {
                    shiftDateVo.setOffNonPlan(Boolean.TRUE.toString());
                } else {
                    shiftDateVo.setOffNonPlan(Boolean.FALSE.toString());
                    List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
                    // With an empty detail list, the work dates stay unset and no error is raised;
                    // only a non-empty list is checked for null absolute times.
                    if (!CollectionUtils.isEmpty(shiftDetailList)) {
                        ShiftDetail firstShiftDetail = shiftDetailList.get(0);
                        ShiftDetail lastShiftDetail = shiftDetailList.get(shiftDetailList.size() - 1);
                        //获取班次的绝对开始时间和结束时间
                        firstShiftDetail.setCheckDate(dutyShift.getRosterDate());
                        Date absoluteShiftStartDate = firstShiftDetail.getAbsoluteShiftStartDate();
                        shiftDateVo.setWorkStartDate(absoluteShiftStartDate);

                        lastShiftDetail.setCheckDate(dutyShift.getRosterDate());
                        Date absoluteShiftEndDate = lastShiftDetail.getAbsoluteShiftEndDate();
                        shiftDateVo.setWorkEndDate(absoluteShiftEndDate);
                        // Any shift whose first or last detail cannot give an absolute time aborts
                        // the whole conversion with a business exception, not just this entry.
                        if (absoluteShiftStartDate == null || absoluteShiftEndDate == null) {
                            log.warn("ApplyUtil.DutyShiftResponse absoluteShiftStartDate or absoluteShiftEndDate is null。id = {}", shift.getId());
                            // 排班数据班次定义数据问题,班次日期为：{0}
                            String tip = ResManager.loadKDString("排班数据班次定义数据问题,班次日期为：{0}", "ApplyUtil_2", "wtc-wtbs-business",
                                    new Object[0]);
                            throw new KDBizException(MessageFormat.format(tip, shift.getName()));
                        }
                    }
                }
                // Belong date and split date are both the roster date, one entry per roster day.
                shiftDateVo.setBelongDate(dutyShift.getRosterDate());
                shiftDateVo.setSplitDate(dutyShift.getRosterDate());
                shiftDateVoList.add(shiftDateVo);
            }

        });

        // Runs once on the full list, including an empty one, so take-card scopes are set on every
        // built entry before it is returned.
        TakeCardRuleService.setTakeCardScope(shiftDateVoList);
        return shiftDateVoList;
    }

    /**
     * 组装每个自然日的班次范围，按考勤档案boid分组
     */
    public static Map<Long, Map<Date, ShiftDateVo>> getTackCardRangeMapGroupByAttFileBoId(List<Tuple<DutyShift, Shift>> dutyShiftRangeList) {
        if (CollectionUtils.isEmpty(dutyShiftRangeList)) {
            return Collections.emptyMap();
        }
        //处理获取自然日、班次
        List<ShiftDateVo> shiftDateVoList = getShiftDateVos(dutyShiftRangeList);

        Map<Long, Map<Date, ShiftDateVo>> attFileBoIdAndShiftInfo = new HashMap<>(16);

        for (ShiftDateVo shiftDateVo : shiftDateVoList) {
            long attFileBoId = shiftDateVo.getAttFileBoId();
            Map<Date, ShiftDateVo> dateShiftDateVoMap = attFileBoIdAndShiftInfo.computeIfAbsent(attFileBoId, k -> new HashMap<>(16));
            Date rosterDate = shiftDateVo.getBelongDate();
            // A null belong date cannot be looked up by date later, so it is stored under the
            // maximum end date as a sentinel key instead.
            rosterDate = rosterDate == null ? WTCDateUtils.getMaxEndDate() : rosterDate;
            dateShiftDateVoMap.put(rosterDate, shiftDateVo);
        }

        return attFileBoIdAndShiftInfo;
    }

    /**
     * 判断是否在区间 currTime >= startTime && currTime <endTime
     */
    public static boolean timeInRange(Date currTime, Date startTime, Date endTime) {
        return currTime != null && startTime != null && endTime != null
                && currTime.getTime() >= startTime.getTime() && currTime.getTime() < endTime.getTime();
    }

    /*
     *  判断休息班次 班次范围
     *  工作开始时间 < 班次结束时间 && 工作结束时间 > 班次开始时间   即 存在交集
     */
    public static boolean timeInShiftRange(Date startTime, Date endTime, ShiftDateVo shiftDateVo) {
        return shiftDateVo != null && !HRStringUtils.equals(shiftDateVo.getOffNonPlan(), "true")
                && startTime.getTime() < shiftDateVo.getWorkEndDate().getTime()
                && endTime.getTime() > shiftDateVo.getWorkStartDate().getTime();
    }

    /**
     * 获取计算类单据需要的policy 和 最新版本的计算规则
     */
    public static Map<Long, DynamicObject> getLatestTypeAndRuleCalDy(long attFileBoId, UnifyBillEnum unifyBillEnum) {
        // 1. 获取当前档案对应的的方案数据
        List<DynamicObject> attFileScheduleDyList = getAttFileScheduleDy(attFileBoId, unifyBillEnum);
        if (CollectionUtils.isEmpty(attFileScheduleDyList)) {
            return Collections.emptyMap();
        }
        // 2. 从档案方案数据中获取对应的方案数据,并且按照生效日期排序
        List<DynamicObject> planDys = getPlanDy(attFileScheduleDyList, unifyBillEnum);
        // 3. 通过考勤档案查询规则
        // 获取当前考勤档案
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBoId(attFileBoId);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setqFilter(new QFilter("id", "=", attFileBoId));
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (CollectionUtils.isEmpty(attFiles)) {
            log.warn("ApplyUtil.getLatestTypeAndRuleCalDy can not find attFileDy , boid :{}", JSON.toJSON(attFileBoId));
            return Collections.emptyMap();
        }

        // Only the first attendance file returned is used for the rule engine.
        List<DynamicObject> ruleDys = getRuleDy(attFiles.get(0), planDys, unifyBillEnum);
        // 4, 获取计算类数据
        List<DynamicObject> ruleCalDys = getRuleCalDy(ruleDys, unifyBillEnum);
        Map<Long, DynamicObject> result = new HashMap<>(16);
        // The type field name comes from the bill enum, so each bill kind keys its result by its
        // own type reference.
        String type = unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getType();
        for (DynamicObject ruleCalDy : ruleCalDys) {
            long typeId = HistoryEntityUtils.getDynamicObjectFieldId(ruleCalDy, type);
            result.put(typeId, ruleCalDy);
        }
        return result;

    }

    /**
     * 通过规则来获取 计算类单据信息
     */
    private static List<DynamicObject> getRuleCalDy(List<DynamicObject> ruleDyList, UnifyBillEnum unifyBillEnum) {
        // Flattens each rule's calculation entry collection, keeping rule order so later rule
        // versions contribute later entries.
        String calEntry = unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getCalEntry();
        List<DynamicObject> result = new ArrayList<>(10);
        for (DynamicObject ruleDy : ruleDyList) {
            result.addAll(ruleDy.getDynamicObjectCollection(calEntry));
        }
        return result;
    }


    /**
     * 通过考勤档案和方案数据获取单据的规则数据
     */
    private static List<DynamicObject> getRuleDy(DynamicObject attFileBoDy, List<DynamicObject> planDyList, UnifyBillEnum unifyBillEnum) {
        //1、 取出规则的boid
        Set<Long> ruleBoIds = planDyList.stream().map(dy -> HistoryEntityUtils.getDynamicObjectFieldId(dy, unifyBillEnum.getUnifyPlanEnum().getFieldRuleInPlan())).collect(Collectors.toSet());

        //2、 规则策略
        BillPlanService planService = new BillPlanService();
        // Each map holds a single entry, because the engine is called for exactly this one
        // attendance file boid.
        Map<Long, List<DynamicObject>> attFileBoIdAndPlanDyMap = new HashMap<>(1);
        Map<Long, List<DynamicObject>> attFileBoIdAndDy = new HashMap<>(1);
        Map<Long, List<LocalDate>> attFileBoIdAndQueryEngineDate = new HashMap<>(1);
        //规则策略入参：档案boid对应的考勤档案、方案及查询日期
        attFileBoIdAndPlanDyMap.put(attFileBoDy.getLong("boid"), planDyList);
        attFileBoIdAndDy.put(attFileBoDy.getLong("boid"), Lists.newArrayList(attFileBoDy));
        // The engine is evaluated for today's date only, so the chosen rule can change from day to
        // day.
        attFileBoIdAndQueryEngineDate.put(attFileBoDy.getLong("boid"), Lists.newArrayList(LocalDate.now()));
        //按当天日期查询规则，一个考勤档案可能对应多个规则
        List<PlanRuleEngineOutParam> ruleDyInEngine = planService.getRuleDyInEngine(attFileBoIdAndPlanDyMap, attFileBoIdAndDy, attFileBoIdAndQueryEngineDate, unifyBillEnum.getPlanSceneEnum());
        //将策略内的规则加入ruleBoIds
        List<DynamicObject> engineRuleDyList = new ArrayList<>(10);
        ruleDyInEngine.forEach(re -> {
            if (re.getRule() != null) {
                engineRuleDyList.add(re.getRule());
            }
        });
        if (!CollectionUtils.isEmpty(engineRuleDyList)) {
            engineRuleDyList.forEach(el -> {
                ruleBoIds.add(el.getLong("boid"));
            });
        }
        //3、查询所有的规则并按照boid进行分组,按照生效日期进行排序
        Map<Long, List<DynamicObject>> andSortByBoId = getAndSortByBoId(ruleBoIds, unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getEntityNumber());
        //4、使用策略内的规则替换策略匹配关系中的规则
        List<DynamicObject> result = new ArrayList<>(10);
        // Collects the plan ids that have a policy attached; only those plans are resolved through
        // the engine output.
        Set<Long> policyByPlanIds = PlanRuleEngineHelper.getPolicyByPlanIds(planDyList.stream().map(pd -> pd.getLong("id")).collect(Collectors.toList())).stream().
                map(dynamicObject -> dynamicObject.getLong("planid"))
                .collect(Collectors.toSet());
        for (DynamicObject planDy : planDyList) {
            // The 0 default stays when a policy plan has no matching engine rule. Then the lookup
            // below adds rules only if some loaded rule has boid 0.
            Long ruleBoId = 0L;
            if (policyByPlanIds.contains(planDy.getLong("id"))) {
                for (PlanRuleEngineOutParam planRuleEngineOutParam : ruleDyInEngine) {
                    // The engine output's plan is dereferenced directly, so each non-null output
                    // must carry a plan.
                    if (planRuleEngineOutParam != null && planDy.getLong("id") == planRuleEngineOutParam.getPlan().getLong("id")) {
                        DynamicObject rule = planRuleEngineOutParam.getRule();
                        if (rule != null) {
                            ruleBoId = rule.getLong("boid");
                            break;
                        }
                    }
                }
            } else {

                ruleBoId = HistoryEntityUtils.getDynamicObjectFieldId(planDy, unifyBillEnum.getUnifyPlanEnum().getFieldRuleInPlan());
            }
            // Repeated plans or rule boids add the same rule versions again, so the result can
            // hold duplicates.
            List<DynamicObject> ruleDys = andSortByBoId.get(ruleBoId);
            if (!CollectionUtils.isEmpty(ruleDys)) {
                result.addAll(ruleDys);
            }
        }
        return result;
    }

    /**
     * 通过档案中查询的方案数据获取对应的方案数据,并且按照生效日期排序
     */
    private static List<DynamicObject> getPlanDy(List<DynamicObject> attFileScheduleDyList, UnifyBillEnum unifyBillEnum) {
        Set<Long> planBoIds = Sets.newHashSetWithExpectedSize(attFileScheduleDyList.size());
        for (DynamicObject filePlanDy : attFileScheduleDyList) {
            Long boIdObj = filePlanDy.getLong(WTCStringUtils.joinStr(unifyBillEnum.getAttFileScheduleEnum().getKey(), ".", "id"));
            planBoIds.add(boIdObj);
        }
        List<DynamicObject> result = new ArrayList<>(10);
        // 1. 按照boid分组
        Map<Long, List<DynamicObject>> andSortByBoId = getAndSortByBoId(planBoIds, unifyBillEnum.getUnifyPlanEnum().getEntityNumber());
        // 2. 按照 attFileSchedule的顺序获取对应的方案数据
        for (DynamicObject attFileScheduleDy : attFileScheduleDyList) {
            Long boIdObj = attFileScheduleDy.getLong(WTCStringUtils.joinStr(unifyBillEnum.getAttFileScheduleEnum().getKey(), ".", "id"));
            List<DynamicObject> planDys = andSortByBoId.get(boIdObj);
            if (!CollectionUtils.isEmpty(planDys)) {
                result.addAll(planDys);
            }
        }
        return result;
    }


    /**
     * 获取boid对应的数据并且按照生效日期排序
     */
    private static Map<Long, List<DynamicObject>> getAndSortByBoId(Set<Long> boIds, String entity) {
        // Sorting happens in place on the grouped lists, so the returned map holds sorted lists.
        Map<Long, List<DynamicObject>> boIdAndDys = getDyGroupByBoId(boIds, entity);
        // 每个boid对应的数据按照生效日期进行排序
        boIdAndDys.forEach((boId, val) -> sortByDy(val));
        return boIdAndDys;
    }


    /**
     * 查询数据并按boid分组
     */
    private static Map<Long, List<DynamicObject>> getDyGroupByBoId(Set<Long> boIds, String entity) {
        // 根据boid查询数据
        HRBaseServiceHelper service = new HRBaseServiceHelper(entity);
        QFilter planEffect = new QFilter("iscurrentversion", "=", false);
        QFilter dataStatus = new QFilter("datastatus", "in", Lists.newArrayList("1", "2", "0"));
        QFilter pkEffect = new QFilter("boid", "in", boIds);
        DynamicObject[] plans = service.loadDynamicObjectArray(planEffect, pkEffect, dataStatus);
        Map<Long, List<DynamicObject>> boIdAndDys = Maps.newHashMapWithExpectedSize(boIds.size());
        for (DynamicObject plan : plans) {
            Long planBoId = HistoryEntityUtils.getDynamicObjectFieldId(plan, "boid");
            List<DynamicObject> planDys = boIdAndDys.computeIfAbsent(planBoId, k -> new ArrayList<>(10));
            planDys.add(plan);
        }
        return boIdAndDys;
    }

    /**
     * 单据基于生效日期排序
     */
    private static void sortByDy(List<DynamicObject> val) {
        Date minDate = null;
        try {
            minDate = HRDateTimeUtils.parseDate("1900-01-01", "yyyy-MM-dd");
        } catch (Exception e) {
            log.error("ApplyUtil.getPlanDy parse date error", e);
            throw new KDBizException(ResManager.loadKDString("日期转换错误", "ApplyUtil_0",
                    "wtc-wtbs-business", new Object[0]));
        }
        Date finalMinDate = minDate;
        val.sort((o1, o2) -> {
            Date date1 = o1.getDate("firstbsed");
            Date date2 = o2.getDate("firstbsed");
            date1 = date1 == null ? finalMinDate : date1;
            date2 = date2 == null ? finalMinDate : date2;
            return date1.compareTo(date2);
        });
    }

    private static List<DynamicObject> getAttFileScheduleDy(long attFileBoId, UnifyBillEnum unifyBillEnum) {
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setBoId(attFileBoId);
        // Only schedule rows with busy status "1" are requested.
        queryParam.setBusyStatus(Sets.newHashSet("1"));
        AttFileScheduleServiceImpl attFileImpl = new AttFileScheduleServiceImpl();
        Map<Long, List<DynamicObject>> attFilePlanDysMap = attFileImpl.queryAttFileSchedule(unifyBillEnum.getAttFileScheduleEnum(), queryParam);
        // 返回档案对应的排班数据
        List<DynamicObject> dynamicObjects = attFilePlanDysMap.get(attFileBoId);
        // A boid with no schedule rows yields an immutable empty list, which stops the rule lookup
        // early.
        if (dynamicObjects == null) {
            return Collections.emptyList();
        }
        Date minDate = null;
        try {
            minDate = HRDateTimeUtils.parseDate("1900-01-01", "yyyy-MM-dd");
        } catch (Exception e) {
            log.error("ApplyUtil.getAttFileScheduleDy parse date error", e);
            throw new KDBizException(ResManager.loadKDString("日期转换错误", "ApplyUtil_1",
                    "wtc-wtbs-business", new Object[0]));
        }
        Date finalMinDate = minDate;
        // Sorts the service's list in place by startdate ascending, with null start dates treated
        // as 1900-01-01 and placed first. This order fixes the order of plans, rules and entries
        // downstream.
        dynamicObjects.sort(new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                Date date1 = o1.getDate("startdate");
                Date date2 = o2.getDate("startdate");
                date1 = date1 == null ? finalMinDate : date1;
                date2 = date2 == null ? finalMinDate : date2;
                return date1.compareTo(date2);
            }
        });
        return dynamicObjects;
    }

    /**
     * 通过排班数据和班次数据来组装班次明细的绝对时间
     */
    public static List<Tuples.Tuple3<String, Date, Date>> getShiftDetailAbsoluteTime(DutyShift dutyShift, Shift shift) {
        if (dutyShift == null || shift == null) {
            log.warn("ApplyUtil_getShiftDetailAbsoluteTime 排班或班次为空");
            return Collections.emptyList();
        }
        List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
        Date dutyDate = WTCDateUtils.getDayStartTime(dutyShift.getRosterDate());
        List<Tuples.Tuple3<String, Date, Date>> timeDetail = Lists.newArrayListWithExpectedSize(shiftDetailList.size());
        for (ShiftDetail shiftDetail : shiftDetailList) {
            // 开始时间计算
            int shiftStartDate = shiftDetail.getShiftStartDate();
            Date startTime = null;
            if (HRStringUtils.equalsIgnoreCase(RefDateType.TODAY.code, shiftDetail.getRefStartDay())) {
                // 今天
                startTime = HRDateTimeUtils.addSecond(dutyDate, shiftStartDate);
            } else if (HRStringUtils.equalsIgnoreCase(RefDateType.NEXTDAY.code, shiftDetail.getRefStartDay())) {
                // 次日
                startTime = HRDateTimeUtils.addSecond(HRDateTimeUtils.addDay(dutyDate, 1), shiftStartDate);
            } else {
                // A reference day matching neither TODAY nor NEXTDAY aborts the whole calculation
                // rather than skipping the detail.
                throw new KDBizException(ResManager.loadKDString("班次参考日期匹配错误。", "ApplyUtil_3", "wtc-wtbs-business",
                        new Object[0]));
            }
            // 结束时间计算
            Date endTime = null;
            int shiftEndDate = shiftDetail.getShiftEndDate();
            if (HRStringUtils.equals(RefDateType.TODAY.code, shiftDetail.getRefEndDay())) {
                // 今天
                endTime = HRDateTimeUtils.addSecond(dutyDate, shiftEndDate);
            } else if (HRStringUtils.equals(RefDateType.NEXTDAY.code, shiftDetail.getRefEndDay())) {
                // 次日
                endTime = HRDateTimeUtils.addSecond(HRDateTimeUtils.addDay(dutyDate, 1), shiftEndDate);
            } else {
                throw new KDBizException(ResManager.loadKDString("班次参考日期匹配错误。", "ApplyUtil_3", "wtc-wtbs-business",
                        new Object[0]));
            }
            // Start and end are computed independently, so an end of 7200 TODAY with a start of
            // 28800 TODAY yields an end before the start, with no check.
            timeDetail.add(new Tuples.Tuple3<>(shiftDetail.getOutWorkType(), startTime, endTime));
        }
        return timeDetail;
    }
}
