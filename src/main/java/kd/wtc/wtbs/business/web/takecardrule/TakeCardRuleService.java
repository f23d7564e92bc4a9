/*
 * Computes the punch-card validity window (start and end scope dates) for each scheduled shift
 * record and writes it back into that record. The input is validated first. Then the rule business
 * ids and the earliest and latest split dates are gathered, and every take-card rule version for
 * those ids and that date range is loaded in one query. Each record then keeps only its own rule's
 * rows effective on its split date, sorted by time sequence. Off-day records take their window as
 * second offsets from the belong date; others widen work start and end by minute offsets. Any
 * missing rule, flag mismatch or missing work time aborts the whole batch with KDBizException.
 */
package kd.wtc.wtbs.business.web.takecardrule;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.takecardrule.ShiftDateVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class TakeCardRuleService {
    private static final Log LOGGER = LogFactory.getLog(TakeCardRuleService.class);

    /**
     * 打卡有效期设置
     *
     * @param shiftDateVo 排版结果DO
     */
    public static void setTakeCardScope(List<ShiftDateVo> shiftDateVo) {
        //0.验证输入参数
        verifyShiftDateVos(shiftDateVo);
        // 1.取所有有效打卡规则(用于区间范围查询)

        // 1.1打卡规则boId
        Set<Long> ruleBidSet = shiftDateVo.stream().map(ShiftDateVo::getRuleBid).collect(Collectors.toSet());
        // 1.2排班日期
        Date minSplitDate = null;
        Date maxSplitDate = null;
        // verifyShiftDateVos has already rejected null split dates on a non-empty list, so both
        // Optionals are present here; e.g. split dates 3rd, 1st, 5th give min 1st and max 5th.
        Optional<Date> minOptional = shiftDateVo.stream().filter(object -> object.getSplitDate() != null).map(ShiftDateVo::getSplitDate).distinct().min(Date::compareTo);
        if (minOptional.isPresent()) {
            minSplitDate = minOptional.get();
        }
        Optional<Date> maxOptional = shiftDateVo.stream().filter(object -> object.getSplitDate() != null).map(ShiftDateVo::getSplitDate).distinct().max(Date::compareTo);
        if (maxOptional.isPresent()) {
            maxSplitDate = maxOptional.get();
        }

        // One query covers all records; rows are matched to each record in memory below. Rows
        // carry entry fields, and later code sorts them by timeseq and reads the first and last,
        // so it treats them as one row per entry.
        DynamicObject[] ruleScopes = getRuleScope(ruleBidSet, minSplitDate, maxSplitDate);
        LOGGER.info("TakeCardRuleService.setTakeCardScope ruleBidSet={}, minSplitDate={},maxSplitDate={},dynbamicObject.length={}",
                ruleBidSet, minSplitDate, maxSplitDate, ruleScopes.length);

        // Loaded once and reused for both "no matching rule" failures in the loop.
        String tip = ResManager.loadKDString("班次数据无法匹配取卡规则。请检查取卡规则的生效时间应早于班次的生效时间。",
                "TakeCardRuleService_0", "wtc-wtbs-business");
        //2.为规则设置有效范围
        for (ShiftDateVo shiftDate : shiftDateVo) {
            // 2.1取同boId的打卡规则
            Long ruleBid = shiftDate.getRuleBid();
            // 只获取同一个规则的所有规则明细，不同规则时间可能重复

            List<DynamicObject> ruleList = Lists.newArrayListWithExpectedSize(ruleScopes.length);

            // Linear scan of every loaded row for each record, so cost grows with records times
            // rows.
            for (DynamicObject dy : ruleScopes) {
                long ruleBoId = dy.getLong("boid");
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("TakeCardRuleService.setTakeCardScope ruleBoIdStr = {},ruleBid = {},match= {}", ruleBoId, ruleBid, String.valueOf(ruleBid));
                }

                // ruleBid is non-null after verification; the Long is unboxed for the comparison
                // with the primitive boid.
                if (ruleBid != null && ruleBoId == ruleBid) {
                    ruleList.add(dy);
                }
            }

            // An empty list means no version of this rule fell in the queried range, which fails
            // the whole call.
            if (CollectionUtils.isEmpty(ruleList)) {
                LOGGER.warn("TakeCardRuleService.setTakeCardScope ruleList is empty");
                throw new KDBizException(tip);
            }
            // 2.3取有效的打卡规则(规则时间段内有效)
            List<DynamicObject> filterRuleList = getSeqHisDyByDate(shiftDate.getRuleBid(), shiftDate.getSplitDate(), ruleList);
            if (CollectionUtils.isEmpty(filterRuleList)) {
                LOGGER.info("TakeCardRuleService.setTakeCardScope filterRuleList is empty");
                throw new KDBizException(tip);
            }

            // The rule's isoff flag must agree with the record: offNonPlan "true" with isoff
            // false, or any other offNonPlan value with isoff true, both throw.
            if ((HRStringUtils.equals("true", shiftDate.getOffNonPlan())) && (!filterRuleList.get(0).getBoolean("isoff"))
                    || (!HRStringUtils.equals("true", shiftDate.getOffNonPlan())) && (filterRuleList.get(0).getBoolean("isoff"))) {

                String errorShiftInfo = ResManager.loadKDString("排班或班次数据错误", "TakeCardRuleService_1", "wtc-wtbs-business");

                LOGGER.error("TakeCardRuleService.verifyShiftDateVos error={}", "shift and rule do not match");
                throw new KDBizException(errorShiftInfo);
            }


            // For off-day records the rule's start and end times are seconds added to belongDate;
            // e.g. a takecardstarttime of 28800 gives belongDate plus 8 hours. The continue skips
            // the entry-based path below.
            if (HRStringUtils.equals("true", shiftDate.getOffNonPlan())) {
                Date belongDate = shiftDate.getBelongDate();
                shiftDate.setStartScopeDate(HRDateTimeUtils.addSecond(belongDate, filterRuleList.get(0).getInt("takecardstarttime")));
                shiftDate.setEndScopeDate(HRDateTimeUtils.addSecond(belongDate, filterRuleList.get(0).getInt("takecardendtime")));
                continue;
            }


            // 2.2取首段开始前范围和末段结束后范围
            int sBeforeScope = filterRuleList.get(0).getInt("wtbd_tcardruleentry.sbeforescope");
            // Rows are sorted ascending by timeseq, so the first row gives the before-scope of the
            // earliest segment and the last row the after-scope of the latest.
            int eAfterScope = filterRuleList.get(filterRuleList.size() - 1).getInt("wtbd_tcardruleentry.eafterscope");

            // 获取工作开始结束时间,用于设置范围起始时间
            Date workStartDate = shiftDate.getWorkStartDate();
            Date workEndDate = shiftDate.getWorkEndDate();
            // 工作时间为空时，排班时没能配置班次
            if (workStartDate == null || workEndDate == null) {
                LOGGER.warn("TakeCardRuleService.setTakeCardScope workStartDate or workEndDate is null");
                throw new KDBizException(ResManager.loadKDString("排班数据班次定义数据问题。",
                        "TakeCardRuleService_2", "wtc-wtbs-business"));
            }

            // 1.按分钟计算时间范围
            Date startScopeDate = HRDateTimeUtils.addMinute(workStartDate, -sBeforeScope);
            // Example: work 09:00 to 18:00 with sBeforeScope 60 and eAfterScope 120 gives a window
            // of 08:00 to 20:00.
            Date endScopeDate = HRDateTimeUtils.addMinute(workEndDate, eAfterScope);

            // 2.设置范围开始结束时间
            shiftDate.setStartScopeDate(startScopeDate);
            // The record passed in is mutated in place; nothing is returned.
            shiftDate.setEndScopeDate(endScopeDate);
        }
    }

    /**
     * 验证日期解析VO信息
     *
     * @param shiftDateVos 回参
     * @throws KDBizException 警告
     */
    private static void verifyShiftDateVos(List<ShiftDateVo> shiftDateVos) throws KDBizException {
        // The same message is used both for an empty list and for any single invalid record, so
        // one bad record rejects the batch.
        String errorShiftInfo = ResManager.loadKDString("排班或班次数据错误", "TakeCardRuleService_1", "wtc-wtbs-business");
        if (CollectionUtils.isEmpty(shiftDateVos)) {
            LOGGER.error("TakeCardRuleService.verifyShiftDateVos shiftDateVos is empty");
            throw new KDBizException(errorShiftInfo);
        }
        for (ShiftDateVo dutyDateInfo : shiftDateVos) {
            // Rejects a null or zero rule id, an empty offNonPlan, or a null belong or split date;
            // the split date must be present for the min/max and per-record date matching in
            // setTakeCardScope.
            if (dutyDateInfo.getRuleBid() == null || dutyDateInfo.getRuleBid() == 0L || HRStringUtils.isEmpty(dutyDateInfo.getOffNonPlan()) || dutyDateInfo.getBelongDate() == null
                    || dutyDateInfo.getSplitDate() == null) {
                LOGGER.info("dutyDateInfo={}", JSON.toJSON(dutyDateInfo));
                LOGGER.error("TakeCardRuleService.verifyShiftDateVos error={}", "illegal params to invoke verifyDutyDateInfos");
                throw new KDBizException(errorShiftInfo);
            }
        }
    }

    /**
     * 根据日期区间获取取卡规则
     *
     * @param ruleBidList
     * @param startDate
     * @param endDate
     * @return
     */
    private static DynamicObject[] getRuleScope(Collection<Long> ruleBidList, Date startDate, Date endDate) {

        // Combines a business-object status filter over the rule ids with a date filter on bsed
        // and bsled for the given range.
        QFilter[] qFilters = getQFilters(ruleBidList, startDate, endDate);

        // A new helper is built per call, and the selected fields are exactly those read by
        // setTakeCardScope and getSeqHisDyByDate.
        HRBaseServiceHelper ruleServiceHelper = new HRBaseServiceHelper("wtbd_takecardrule");
        return ruleServiceHelper.queryOriginalArray("id,isoff,takecardstarttime,takecardendtime,boid,bsed,bsled,"
                + "wtbd_tcardruleentry.sbeforescope,wtbd_tcardruleentry.eafterscope,wtbd_tcardruleentry.timeseq", qFilters);
    }

    /**
     * 构造查询条件:bo状态,日期区间
     */
    private static QFilter[] getQFilters(Collection<Long> ruleBidList, Date startDate, Date endDate) {
        // 1. bo状态
        QFilter qFilter = WTCHisServiceHelper.validQFilterByBoNoStatus(ruleBidList);
        // 2. 有效起始结束日期区间
        QFilter dateQFilter = WTCHisServiceHelper.getDateQFilter(startDate, endDate, "bsed", "bsled");

        return new QFilter[]{qFilter, dateQFilter};
    }

    /**
     * Keeps rows whose boid equals boId and whose bsed..bsled span contains time per
     * WTCDateUtils.betweenDay, then sorts them ascending by timeseq; an empty result makes the
     * caller throw.
     */
    private static List<DynamicObject> getSeqHisDyByDate(Object boId, Date time, List<DynamicObject> allDys) {
        List<DynamicObject> dynamicObjectList = new ArrayList<>();
        for (DynamicObject dy : allDys
        ) {
            Object boIdFromDy = dy.get("boid");
            Date startTime = dy.getDate("bsed");
            Date endTime = dy.getDate("bsled");
            // boIdFromDy is read from a field every row was selected with, and equals depends on
            // both ids having the same boxed type.
            if (boIdFromDy.equals(boId) && WTCDateUtils.betweenDay(time, startTime, endTime)) {
                dynamicObjectList.add(dy);
            }
        }
        // Stream sorting is stable, so rows with equal timeseq keep their query order.
        return dynamicObjectList.stream()
                .sorted(Comparator.comparing(entry -> entry.getInt("wtbd_tcardruleentry.timeseq")))
                .collect(Collectors.toList());
    }

}
