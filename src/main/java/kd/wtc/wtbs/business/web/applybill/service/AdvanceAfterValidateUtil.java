/*
 * Checks a bill's dates against the advance (submit ahead), after (submit late) and max-advance
 * limits, and turns any failure into a localized message. Each buildAdvanceAfterResp overload
 * returns a pass flag with a message. The first matches precomputed results to one base setting.
 * The second takes per-duty-date info: it runs period-unit limits through
 * verifyAfterAndAdvancePeriod, then natural-day and working-day limits through
 * BillBaseStateLessService. The deprecated third adds its message to a caller's list.
 * buildUnitInfoByBaseSet turns a limit number and unit into the text placed inside the messages.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoQuery;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 提单单据工具类. <br>
 *
 */
public class AdvanceAfterValidateUtil {

    /**
     * Used only by the deprecated overload, which dumps its input here when info logging is on.
     */
    private static final Log LOG = LogFactory.getLog(AdvanceAfterValidateUtil.class);

    /**
     * 处理提单周期校验逻辑
     *
     * @param resp              验证结果
     * @param baseNewSetInfo    提单周期基础设置
     * @return 处理结果
     */
    protected static Tuple<Boolean, String> buildAdvanceAfterResp(Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> resp,
                                                                  BillServiceBaseNewSetInfo baseNewSetInfo) {
        // A missing result map or base setting counts as a pass with a null message, unlike the
        // date-based overload, which returns an empty string.
        if (WTCCollections.isEmpty(resp) || baseNewSetInfo == null) {
            return new Tuple<>(true, null);
        }
        // Each limit kind is matched on its own, so any of the three may be null when that kind
        // has no result matching baseNewSetInfo.
        BillServiceAdvAfterResp advance = matchResp(BillAdvanceAfterEnum.ADVANCE, baseNewSetInfo, resp);
        BillServiceAdvAfterResp after = matchResp(BillAdvanceAfterEnum.AFTER, baseNewSetInfo, resp);
        BillServiceAdvAfterResp maxAdvance = matchResp(BillAdvanceAfterEnum.MAX_ADVANCE, baseNewSetInfo, resp);
        //如果返回有周期判断 则验证
        if (advance != null && advance.getBillPeriodInfoResp() != null
                && BaseSetUnitTypeEnum.PERIOD.getCode().equals(advance.getLimitUnit())
                && !advance.getBillPeriodInfoResp().isAdvancePeriodCheck()) {
            // Period-unit failures are checked before plain passCheck failures, and their tip text
            // is returned unchanged. The advance, after, max-advance order decides which single
            // message the user sees when several rules fail.
            String tipInfo = advance.getBillPeriodInfoResp().getTipInfo();
            return new Tuple<>(false, tipInfo);
        }
        if (after != null && after.getBillPeriodInfoResp() != null
                && BaseSetUnitTypeEnum.PERIOD.getCode().equals(after.getLimitUnit())
                && !after.getBillPeriodInfoResp().isAfterPeriodCheck()) {
            String tipInfo = after.getBillPeriodInfoResp().getTipInfo();
            return new Tuple<>(false, tipInfo);
        }
        if (maxAdvance != null && maxAdvance.getBillPeriodInfoResp() != null
                && BaseSetUnitTypeEnum.PERIOD.getCode().equals(maxAdvance.getLimitUnit())
                && !maxAdvance.getBillPeriodInfoResp().isMaxAdvancePeriodCheck()) {
            String tipInfo = maxAdvance.getBillPeriodInfoResp().getTipInfo();
            return new Tuple<>(false, tipInfo);
        }
        // Non-period failures build the message from the limit number and unit. For example,
        // limitNum 3 with unit DAY puts the day-unit text for 3 into the advance message.
        if (advance != null && !advance.isPassCheck()) {
            String unit = buildUnitInfoByBaseSet(advance.getLimitNum(), advance.getLimitUnit());
            String errorMsg = ResManager.loadKDString("已超出提单日期范围限制，至少需要提前%s提交申请。", "AdvanceAfterValidateUtil_0", "wtc-wtbs-business", unit);
            return new Tuple<>(false, errorMsg);
        }
        if (after != null && !after.isPassCheck()) {
            String unit = buildUnitInfoByBaseSet(after.getLimitNum(), after.getLimitUnit());
            String errorMsg = ResManager.loadKDString("已超出提单日期范围限制，最多允许补提%s内的申请。", "AdvanceAfterValidateUtil_1", "wtc-wtbs-business", unit);
            return new Tuple<>(false, errorMsg);
        }
        if (maxAdvance != null && !maxAdvance.isPassCheck()) {
            String unit = buildUnitInfoByBaseSet(maxAdvance.getLimitNum(), maxAdvance.getLimitUnit());
            String errorMsg = ResManager.loadKDString("已超出提单日期范围限制，最多只能提交%s内的申请。", "AdvanceAfterValidateUtil_3", "wtc-wtbs-business", unit);
            return new Tuple<>(false, errorMsg);
        }
        return new Tuple<>(true, null);
    }


    /**
     * 匹配约束信息
     *
     * @param advanceAfterEnum  提单类别
     * @param baseNewSetInfo    提单周期基础设置
     * @param resp              校验结果
     * @return 校验结果
     */
    private static BillServiceAdvAfterResp matchResp(BillAdvanceAfterEnum advanceAfterEnum, BillServiceBaseNewSetInfo baseNewSetInfo, Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> resp) {
        // Returns the first entry in this kind's list whose base setting equals baseNewSetInfo by
        // equals. Entries with no base setting are skipped. Returns null if the list is missing or
        // empty, or if nothing matches.
        List<BillServiceAdvAfterResp> resps = resp.get(advanceAfterEnum);
        if (WTCCollections.isEmpty(resps)) {
            return null;
        }
        for (BillServiceAdvAfterResp billServiceAdvAfterResp : resps) {
            if (billServiceAdvAfterResp.getBaseSetInfo() == null) {
                continue;
            }
            if (billServiceAdvAfterResp.getBaseSetInfo().equals(baseNewSetInfo)) {
                return billServiceAdvAfterResp;
            }
        }
        return null;
    }

    /**
     * 处理提单周期校验逻辑
     *
     * @param checkBase         checkBase
     * @param advanceAndAfterInfo advanceAndAfterInfo
     * @return 校验结果
     */
    protected static Tuples.Tuple2<Boolean, String> buildAdvanceAfterResp(UnifyBillAdvanceAfterInfo checkBase,
                                                                          Map<Date, UnifyBillAdvanceAfterInfo> advanceAndAfterInfo) {
        // No dates means nothing to check, so the bill passes.
        if (WTCCollections.isEmpty(advanceAndAfterInfo)) {
            return new Tuples.Tuple2<>(Boolean.TRUE, "");
        }

        // Sorting the keys ascending keeps localDates in date order. The LinkedHashSet also drops
        // repeats when two Date keys fall on the same local day.
        List<Date> dates = advanceAndAfterInfo.keySet().stream().sorted().collect(Collectors.toList());
        LinkedHashSet<LocalDate> localDates = new LinkedHashSet<>(16);
        for (Date date : dates) {
            localDates.add(WTCDateUtils.toLocalDate(date));
        }
        // Maps each duty day to its week-day offset for the working-day count. Entries with a null
        // date or null info are skipped. If two keys share a local day, the one put last wins.
        Map<LocalDate, Integer> dutyDateAndWeekDay = new HashMap<>(16);
        for (Map.Entry<Date, UnifyBillAdvanceAfterInfo> dateUnifyBillAdvanceAfterInfoEntry : advanceAndAfterInfo.entrySet()) {
            UnifyBillAdvanceAfterInfo value = dateUnifyBillAdvanceAfterInfoEntry.getValue();
            Date dutyDate = dateUnifyBillAdvanceAfterInfoEntry.getKey();
            if (value != null && dutyDate != null) {
                dutyDateAndWeekDay.put(WTCDateUtils.toLocalDate(dutyDate),value.getWeekDayOffSet());
            }
        }

        UnifyAdvanceAndAfterDetail afterInfo = checkBase.getAfterInfo();
        UnifyAdvanceAndAfterDetail advanceInfo = checkBase.getAdvanceInfo();
        // Period-unit limits are checked first and fail fast with the service's tip. checkBase
        // must not be null, since it is dereferenced here without a check.
        Tuples.Tuple2<Boolean, String> period = verifyAfterAndAdvancePeriod(dates, checkBase, checkBase.getPersonId());
        if (!period.item1) {
            return new Tuples.Tuple2<>(Boolean.FALSE, period.item2);
        }
        //提前提单的自然日、工作日校验
        if (checkBase.isCheckAdvance() && advanceInfo != null && advanceInfo.isNeedVerify()) {
            // One message serves both the day and working-day branches. Units other than DAY and
            // WEEKDAY pass here; PERIOD was already handled by the period check above.
            String unit = buildUnitInfoByBaseSet(advanceInfo.getAdvanceAfterNum() , advanceInfo.getAdvanceAfterUnit());
            String errorMsg = ResManager.loadKDString("已超出提单日期范围限制，至少需要提前%s提交申请。", "AdvanceAfterValidateUtil_4", "wtc-wtbs-business", unit);
            if (BaseSetUnitTypeEnum.DAY.getCode().equals(advanceInfo.getAdvanceAfterUnit())
                    && !BillBaseStateLessService.passDay(localDates, advanceInfo.getAdvanceAfterNum(), BillAdvanceAfterEnum.ADVANCE)) {
                return new Tuples.Tuple2<>(Boolean.FALSE, errorMsg);
            }
            if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(advanceInfo.getAdvanceAfterUnit())
                    && !BillBaseStateLessService.passWorkDay(dutyDateAndWeekDay, advanceInfo.getAdvanceAfterNum(), BillAdvanceAfterEnum.ADVANCE)) {
                return new Tuples.Tuple2<>(Boolean.FALSE, errorMsg);
            }
        }

        //补提单的自然日、工作日校验
        if (checkBase.isCheckAfter() && afterInfo != null && afterInfo.isNeedVerify()) {
            // Same as the advance block, but it uses the after limit and passes the AFTER
            // direction to the day and working-day checks.
            String unit = buildUnitInfoByBaseSet(afterInfo.getAdvanceAfterNum() , afterInfo.getAdvanceAfterUnit());
            String errorMsg = ResManager.loadKDString("已超出提单日期范围限制，最多允许补提%s内的申请。", "AdvanceAfterValidateUtil_5", "wtc-wtbs-business", unit);
            if (BaseSetUnitTypeEnum.DAY.getCode().equals(afterInfo.getAdvanceAfterUnit())
                    && !BillBaseStateLessService.passDay(localDates, afterInfo.getAdvanceAfterNum(), BillAdvanceAfterEnum.AFTER)) {
                return new Tuples.Tuple2<>(Boolean.FALSE, errorMsg);
            }
            if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(afterInfo.getAdvanceAfterUnit())
                    && !BillBaseStateLessService.passWorkDay(dutyDateAndWeekDay, afterInfo.getAdvanceAfterNum(), BillAdvanceAfterEnum.AFTER)) {
                return new Tuples.Tuple2<>(Boolean.FALSE, errorMsg);
            }
        }
        return new Tuples.Tuple2<>(Boolean.TRUE, "");
    }

    /**
     * Handles only period-unit limits. It builds a query from the person, the dates (as local
     * days, in input order, without repeats) and the advance/after flags. It sets an advance or
     * after count only for a detail that needs verifying and uses the PERIOD unit, and calls
     * checkBillPeriod only if at least one was set.
     */
    public static Tuples.Tuple2<Boolean, String> verifyAfterAndAdvancePeriod(List<Date> verifyDate, UnifyBillAdvanceAfterInfo advanceAfterInfo, long personId) {
        if (advanceAfterInfo == null || WTCCollections.isEmpty(verifyDate)) {
            return new Tuples.Tuple2<>(Boolean.TRUE, "");
        }
        BillAttFileService billAttFileService = new BillAttFileService();
        UnifyAdvanceAndAfterDetail afterInfo = advanceAfterInfo.getAfterInfo();
        BillPeriodInfoQuery query = new BillPeriodInfoQuery();
        //不校验最多提前期间
        query.setMaxAdvance(null);
        query.setPersonId(personId);
        query.setPeriodBillCheckResult(advanceAfterInfo.getPeriodBillCheckResult());
        query.setCheckAdvance(advanceAfterInfo.isCheckAdvance());
        query.setCheckAfter(advanceAfterInfo.isCheckAfter());
        LinkedHashSet<LocalDate> linkedHashSet = new LinkedHashSet<>(16);
        for (Date date : verifyDate) {
            linkedHashSet.add(WTCDateUtils.toLocalDate(date));
        }
        query.setVerifyDate(linkedHashSet);
        // Stays false unless a detail uses PERIOD, which skips the service call. For example,
        // after in DAY and advance in WEEKDAY return a pass right away.
        boolean needCheckPeriod = false;
        if (afterInfo != null && afterInfo.isNeedVerify()) {
            String afterUnit = afterInfo.getAdvanceAfterUnit();
            if (HRStringUtils.equals(afterUnit, BaseSetUnitTypeEnum.PERIOD.getCode())) {
                query.setAfter(afterInfo.getAdvanceAfterNum());
                needCheckPeriod = true;
            }
        }
        UnifyAdvanceAndAfterDetail advanceInfo = advanceAfterInfo.getAdvanceInfo();
        if (advanceInfo != null && advanceInfo.isNeedVerify()) {
            // Holds the advance detail's unit despite the variable name.
            String afterUnit = advanceInfo.getAdvanceAfterUnit();
            if (HRStringUtils.equals(afterUnit, BaseSetUnitTypeEnum.PERIOD.getCode())) {
                query.setAdvance(advanceInfo.getAdvanceAfterNum());
                needCheckPeriod = true;
            }
        }
        if (needCheckPeriod) {
            BillPeriodInfoResp billPeriodInfoResp = billAttFileService.checkBillPeriod(query);
            String tipInfo = billPeriodInfoResp.getTipInfo();
            // Pass or fail is decided only by whether the response carries tip text.
            if (HRStringUtils.isNotEmpty(tipInfo)) {
                return new Tuples.Tuple2<>(Boolean.FALSE, tipInfo);
            }
        }
        return new Tuples.Tuple2<>(Boolean.TRUE, "");
    }

    /**
     * Walks the entries in map order and classes each date as advance or after by comparing it
     * with today. Only DAY and WEEKDAY units are reported. At most one message is added to msg,
     * with an after failure preferred. The BillResponse in the result is always null.
     */
    @Deprecated
    protected static Tuple<Boolean, BillResponse> buildAdvanceAfterResp(Map<Date, UnifyBillAdvanceAfterInfo> advanceAndAfterInfo, List<String> msg) {
        boolean success = true;
        Iterator<Map.Entry<Date, UnifyBillAdvanceAfterInfo>> iterator = advanceAndAfterInfo.entrySet().iterator();
        String afterStr = "";
        String advanceStr = "";
        if (LOG.isInfoEnabled()) {
            LOG.info("AdvanceAfterValidateUtil.buildAdvanceAfterResp advanceAndAfterInfo = {}", JSON.toJSONString(advanceAndAfterInfo.values()));
        }
        // Today at the start of the day, so a check date equal to today counts as advance. With
        // today the 10th, the 10th is advance and the 9th is after.
        Date curDate = WTCDateUtils.toDate(LocalDate.now());
        while (iterator.hasNext()) {
            Map.Entry<Date, UnifyBillAdvanceAfterInfo> next = iterator.next();
            UnifyBillAdvanceAfterInfo errorInfo = next.getValue();
            Date checkDate = next.getKey();
            if (Objects.nonNull(errorInfo)) {
                String info = "";
                boolean isAdvance = checkDate.compareTo(curDate) >= 0;
                UnifyAdvanceAndAfterDetail advanceInfo = errorInfo.getAdvanceInfo();
                UnifyAdvanceAndAfterDetail afterInfo = errorInfo.getAfterInfo();
                // isPassAfter is a Boolean, and null means the rule was not evaluated, so it is
                // not treated as a failure.
                if (errorInfo.isPassAfter() != null && !errorInfo.isPassAfter()
                        && afterInfo != null && StringUtils.equalsAny(afterInfo.getAdvanceAfterUnit(), BaseSetUnitTypeEnum.WEEKDAY.getCode(), BaseSetUnitTypeEnum.DAY.getCode())
                        && !isAdvance) {
                    info = buildUnitInfoByBaseSet(errorInfo.getAfterInfo().getAdvanceAfterNum(),
                            errorInfo.getAfterInfo().getAdvanceAfterUnit());
                    afterStr = ResManager.loadKDString("最多允许补提%s内的申请。", "AdvanceAfterValidateUtil_6", "wtc-wtbs-business", info);
                    success = false;
                    // An after failure ends the scan, since its message takes priority over any
                    // advance message.
                    break;
                } else if (errorInfo.isPassAdvance() != null && !errorInfo.isPassAdvance()
                        && advanceInfo != null && StringUtils.equalsAny(advanceInfo.getAdvanceAfterUnit(), BaseSetUnitTypeEnum.WEEKDAY.getCode(), BaseSetUnitTypeEnum.DAY.getCode())
                        && isAdvance && HRStringUtils.isEmpty(advanceStr)) {
                    info = buildUnitInfoByBaseSet(errorInfo.getAdvanceInfo().getAdvanceAfterNum(),
                            errorInfo.getAdvanceInfo().getAdvanceAfterUnit());
                    // The isEmpty(advanceStr) guard keeps only the first advance message, while
                    // the loop goes on looking for an after failure.
                    advanceStr = ResManager.loadKDString("至少需要提前%s提交申请。", "AdvanceAfterValidateUtil_7", "wtc-wtbs-business", info);
                    success = false;
                }
            }
        }
        // When both messages are set, only the after one is reported.
        if (HRStringUtils.isNotEmpty(afterStr)) {
            String errorMsg = ResManager.loadKDString("已超出提单日期范围限制，%s", "AdvanceAfterValidateUtil_8", "wtc-wtbs-business", afterStr);
            msg.add(errorMsg);
        } else if (HRStringUtils.isNotEmpty(advanceStr)) {
            String errorMsg = ResManager.loadKDString("已超出提单日期范围限制，%s", "AdvanceAfterValidateUtil_9", "wtc-wtbs-business", advanceStr);
            msg.add(errorMsg);
        }
        return new Tuple<>(success, null);
    }

    /**
     * 根据异常信息构建单位相关信息
     *
     * @param failCheckAdvanceAfterNum {@link Integer} 提前或补提的数量
     * @param failCheckAdvanceAfterUnit {@link String} 提前或补提的单位
     * @return 构建后的异常信息
     */
    private static String buildUnitInfoByBaseSet(Integer failCheckAdvanceAfterNum,
                                                 String failCheckAdvanceAfterUnit) {
        // A null or unrecognised unit yields an empty string, so the caller's message is filled
        // with nothing.
        String info = "";
        if (BaseSetUnitTypeEnum.DAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("%s个自然日", "AdvanceAfterValidateUtil_10", "wtc-wtbs-business",
                    failCheckAdvanceAfterNum);
        } else if (BaseSetUnitTypeEnum.MONTH.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("%s个月", "AdvanceAfterValidateUtil_11", "wtc-wtbs-business",
                    failCheckAdvanceAfterNum);
        } else if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("%s个考勤期间", "AdvanceAfterValidateUtil_12", "wtc-wtbs-business",
                    failCheckAdvanceAfterNum);
        } else if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("%s个工作日", "AdvanceAfterValidateUtil_13", "wtc-wtbs-business",
                    failCheckAdvanceAfterNum);
        }
        return info;
    }


    /**
     * Prepends adviceOrAfter unless str already contains it. A non-empty str is first wrapped in
     * the localized "同时" pattern. For example, an empty str with "A" gives "A", and a str that
     * already contains "A" is returned unchanged.
     */
    private static String linkErrorInfo(String str, String adviceOrAfter) {
        if (!str.contains(adviceOrAfter)) {
            if (!HRStringUtils.isEmpty(str)) {
                str = ResManager.loadKDString("同时%s", "AdvanceAfterValidateUtil_14", "wtc-wtbs-business", str);
            }
            str = adviceOrAfter + str;
        }
        return str;
    }

}
