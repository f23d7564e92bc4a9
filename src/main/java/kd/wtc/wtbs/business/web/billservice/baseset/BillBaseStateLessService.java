/*
 * Checks each bill item's dates against every configured advance and after rule, using a limit
 * measured in plain days, attendance periods or work-day offsets. checkAdvanceAfter first sorts
 * items by the unit each enabled rule uses. It then batch-fills work-day offsets and fetches
 * period data once for all period-unit items, and only after that evaluates every rule type
 * against every item through fillMaxAdvanceInfo. Dates before today feed the AFTER rule, while
 * today and later dates feed ADVANCE and MAX_ADVANCE. Results are grouped per rule type, each list
 * in input order, and a final pass clears repeated MAX_ADVANCE tips.
 */
package kd.wtc.wtbs.business.web.billservice.baseset;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoQuery;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 预提补提校验服务（按天、自然周期、标准工作日）
 */
public class BillBaseStateLessService {

    private static final Log LOG = LogFactory.getLog(BillBaseStateLessService.class);

    /**
     * Resolved once from the application context when the class loads; getInstance hands back this
     * shared bean instead of creating new instances.
     */
    private static final BillBaseStateLessService INS =
            WTCAppContextHelper.getBean(BillBaseStateLessService.class);

    public static BillBaseStateLessService getInstance() {
        return INS;
    }

    /**
     * 校验预提补提
     *
     * @param billServiceBaseNewSetInfos 信息列表
     * @param advanceAndAfterInfo        枚举
     * @return key为预提补提类型，value为各项的校验结果
     */
    public Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> checkAdvanceAfter(
            List<BillServiceBaseNewSetInfo> billServiceBaseNewSetInfos,
            Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAndAfterInfo) {
        // An empty or null item list yields an empty immutable map, so callers must not add to the
        // result in that case.
        if (CollectionUtils.isEmpty(billServiceBaseNewSetInfos)) {
            return Collections.emptyMap();
        }
        // Unlike an empty item list, missing rule definitions are treated as a configuration error
        // and raised to the user.
        if (advanceAndAfterInfo == null) {
            LOG.warn("请先初始化预提补提枚举信息=null");
            throw new KDBizException(ResManager.loadKDString("请初始化预提补提枚举信息。", "BillBaseStateLessService_0", "wtc-wtbs-business", new Object[0]));
        }
        // Both entries are always put by getInvokeRegionMethodInfoCommon, so the null fallback
        // below only guards the cast. The work-day map arrives with null values that
        // getWeekDayInfo must fill before any evaluation.
        Map<String, Object> invokeRegionMethodInfoCommon = getInvokeRegionMethodInfoCommon(billServiceBaseNewSetInfos,
                advanceAndAfterInfo);
        Object billWeekDayObj = invokeRegionMethodInfoCommon.get("billWeekDayMap");
        Object needQueryPeriodObj = invokeRegionMethodInfoCommon.get("needQueryPeriod");
        Map<BillServiceBaseNewSetInfo, Map<LocalDate, Integer>> billWeekDayMap = billWeekDayObj == null ? new HashMap<>(16) : (Map<BillServiceBaseNewSetInfo, Map<LocalDate, Integer>>) billWeekDayObj;
        List<BillServiceBaseNewSetInfo> needQueryPeriod = (List<BillServiceBaseNewSetInfo>) needQueryPeriodObj;
        // 填充工作日偏移量
        getWeekDayInfo(billWeekDayMap);
        // 填充，自然周期信息
        PeriodBillCheckResult periodCheckInfo = getPeriodCheckInfo(needQueryPeriod);
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> result = new HashMap<>(16);
        for (Map.Entry<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAfterEnum : advanceAndAfterInfo.entrySet()) {
            Map<BillAdvanceAfterFieldEnum, String> fieldInfo = advanceAfterEnum.getValue();
            BillAdvanceAfterEnum type = advanceAfterEnum.getKey();
            // One response is added per input item, in input order, so index i in every type's
            // list refers to the same item; the tip clearing below relies on that alignment.
            List<BillServiceAdvAfterResp> respList = Lists.newArrayListWithExpectedSize(billServiceBaseNewSetInfos.size());
            for (BillServiceBaseNewSetInfo billServiceBaseNewSetInfo : billServiceBaseNewSetInfos) {
                String ctrlField = fieldInfo.get(BillAdvanceAfterFieldEnum.CTRL);
                String unitField = fieldInfo.get(BillAdvanceAfterFieldEnum.UNIT);
                String offSetField = fieldInfo.get(BillAdvanceAfterFieldEnum.OFFSET);
                // The three field names are column keys of the item's base setting object, so the
                // same item is read through a different control, unit and offset column for each
                // rule type.
                respList.add(fillMaxAdvanceInfo(billServiceBaseNewSetInfo, ctrlField, unitField, offSetField,
                        periodCheckInfo, billWeekDayMap, type));
            }
            result.put(type, respList);

        }
        // 特殊情况，预提与最大预提的期间都不存在时，最大预提不再重复提示
        List<BillServiceAdvAfterResp> advance = result.get(BillAdvanceAfterEnum.ADVANCE);
        // Both lists exist only when the rule map holds both keys; if either is missing, the tip
        // clearing is skipped.
        List<BillServiceAdvAfterResp> maxAdvance = result.get(BillAdvanceAfterEnum.MAX_ADVANCE);
        if (advance != null && maxAdvance != null) {
            for (int index = 0; index < advance.size(); index++) {
                BillServiceAdvAfterResp billServiceAdvAfterResp = advance.get(index);
                // 预提期间存在校验未通过且最大预提期间存在校验也未通过，则最大预提提示直接置为空
                boolean needChange = billServiceAdvAfterResp != null
                        && billServiceAdvAfterResp.getBillPeriodInfoResp() != null
                        && !billServiceAdvAfterResp.getBillPeriodInfoResp().isPassPeriodExistCheck()
                        && maxAdvance.size() >= index + 1
                        && maxAdvance.get(index) != null
                        && maxAdvance.get(index).getBillPeriodInfoResp() != null
                        && !maxAdvance.get(index).getBillPeriodInfoResp().isPassPeriodExistCheck();
                // Only the tip text is cleared. The MAX_ADVANCE pass flag stays false, so the item
                // still fails, just without repeating the missing-period message already given for
                // ADVANCE.
                if (needChange) {
                    maxAdvance.get(index).getBillPeriodInfoResp().setTipInfo("");
                }
            }
        }

        return result;
    }

    /**
     * 根据项的配置信息校验
     *
     * @param billServiceBaseNewSetInfo 项配置信息
     * @param ctrlField                 控制字段
     * @param unitField                 单位字段
     * @param offSetField               偏移量字段
     * @param periodCheckInfo           自然周期信息
     * @param billWeekDayMap            标准工作日偏移量
     * @param checkType                 校验类型
     * @return 校验结果
     */
    private BillServiceAdvAfterResp fillMaxAdvanceInfo(BillServiceBaseNewSetInfo billServiceBaseNewSetInfo,
                                                       String ctrlField,
                                                       String unitField,
                                                       String offSetField,
                                                       PeriodBillCheckResult periodCheckInfo,
                                                       Map<BillServiceBaseNewSetInfo, Map<LocalDate, Integer>> billWeekDayMap,
                                                       BillAdvanceAfterEnum checkType) {
        // A fresh service instance is created per call and used only for the period check;
        // getPeriodCheckInfo uses the shared instance instead.
        BillAttFileService attFileService = new BillAttFileService();
        DynamicObject baseSetDy = billServiceBaseNewSetInfo.getBaseSetDy();
        BillServiceAdvAfterResp resp = new BillServiceAdvAfterResp();
        resp.setBaseSetInfo(billServiceBaseNewSetInfo);
        // Items without base settings have nothing to enforce and pass with no limit, unit or bill
        // recorded.
        if (baseSetDy == null) {
            resp.setPassCheck(true);
            return resp;
        }
        // Limit and unit are recorded before the control flag is read, so even a disabled rule
        // reports its configured values.
        String unit = baseSetDy.getString(unitField);
        int baseOffset = baseSetDy.getInt(offSetField);
        resp.setLimitNum(baseOffset);
        resp.setLimitUnit(unit);
        // 控制标识
        if (!baseSetDy.getBoolean(ctrlField)) {
            // With the control column off, the rule is not enforced for this item.
            resp.setPassCheck(true);
            return resp;
        }
        // 校验日期（过期未过期）
        LinkedHashSet<LocalDate> checkDates = billServiceBaseNewSetInfo.getCheckDates();
        // 过期日期
        LinkedHashSet<LocalDate> afterCheckDates = new LinkedHashSet<>(16);
        // 未过期日期
        LinkedHashSet<LocalDate> advanceCheckDates = new LinkedHashSet<>(16);
        LinkedHashSet<LocalDate> finalCheckDates = new LinkedHashSet<>(16);
        LocalDate now = LocalDate.now();
        // Dates strictly before today go to the past set, and today itself counts as not yet
        // expired: a date one day back lands in the past set, while today lands in the future set.
        for (LocalDate checkDate : checkDates) {
            if (checkDate.isBefore(now)) {
                afterCheckDates.add(checkDate);
            } else {
                advanceCheckDates.add(checkDate);
            }
        }
        // 本次校验类型为补提，且校验日期里无过期数据，通过
        if (checkType == BillAdvanceAfterEnum.AFTER && WTCCollections.isEmpty(afterCheckDates)) {
            // An AFTER rule judges only past dates, so with none of them there is nothing to
            // reject; the next check is the mirror case for the two advance rules.
            resp.setPassCheck(true);
            return resp;
        }
        // 本次校验类型为预提，且校验日期里无未过期数据，通过
        if ((checkType == BillAdvanceAfterEnum.ADVANCE || checkType == BillAdvanceAfterEnum.MAX_ADVANCE)
                && WTCCollections.isEmpty(advanceCheckDates)) {
            resp.setPassCheck(true);
            return resp;
        }


        // Each rule type is evaluated only on its own side of today; a type other than these three
        // keeps the empty set.
        if (checkType == BillAdvanceAfterEnum.AFTER) {
            finalCheckDates = afterCheckDates;
        }
        if (checkType == BillAdvanceAfterEnum.ADVANCE || checkType == BillAdvanceAfterEnum.MAX_ADVANCE) {
            finalCheckDates = advanceCheckDates;
        }

        // A unit matching none of the three known codes leaves allPass true, so the item passes.
        boolean allPass = true;
        if (HRStringUtils.equals(unit, BaseSetUnitTypeEnum.DAY.getCode())) {
            allPass = passDay(finalCheckDates, baseOffset, checkType);
        } else if (HRStringUtils.equals(unit, BaseSetUnitTypeEnum.PERIOD.getCode())) {
            // Only the offset for the current rule type is set on the query; the period data
            // gathered once by getPeriodCheckInfo is shared by every item.
            BillPeriodInfoQuery billPeriodInfoQuery = new BillPeriodInfoQuery();
            if (checkType == BillAdvanceAfterEnum.AFTER) {
                billPeriodInfoQuery.setAfter(baseOffset);
            } else if (checkType == BillAdvanceAfterEnum.ADVANCE) {
                billPeriodInfoQuery.setAdvance(baseOffset);
            } else if (checkType == BillAdvanceAfterEnum.MAX_ADVANCE) {
                billPeriodInfoQuery.setMaxAdvance(baseOffset);
            }
            billPeriodInfoQuery.setPersonId(billServiceBaseNewSetInfo.getPersonId());
            billPeriodInfoQuery.setPeriodBillCheckResult(periodCheckInfo);
            billPeriodInfoQuery.setVerifyDate(new HashSet<>(finalCheckDates));
            BillPeriodInfoResp billPeriodInfoResp = attFileService.checkBillPeriod(billPeriodInfoQuery);
            resp.setBillPeriodInfoResp(billPeriodInfoResp);
            // All three period flags must hold even though the query carries one offset, so a
            // failure of any kind fails this rule type.
            allPass = billPeriodInfoResp.isAdvancePeriodCheck()
                    && billPeriodInfoResp.isAfterPeriodCheck()
                    && billPeriodInfoResp.isMaxAdvancePeriodCheck();
        } else if (HRStringUtils.equals(unit, BaseSetUnitTypeEnum.WEEKDAY.getCode())) {
            // Uses the offsets getWeekDayInfo filled for this item; a missing entry yields null,
            // which passWorkDay treats as a pass.
            allPass = passWorkDay(billWeekDayMap.get(billServiceBaseNewSetInfo), baseOffset, checkType);
        }
        // 记录单据
        resp.setBillDy(billServiceBaseNewSetInfo.getBillDy());
        // The bill is attached only on this path; the early returns above leave it unset.
        resp.setPassCheck(allPass);
        return resp;
    }


    /**
     * 基础信息获取：按单位区分需要查询标准工作日和自然周期的项
     */
    private Map<String, Object> getInvokeRegionMethodInfoCommon(List<BillServiceBaseNewSetInfo> billServiceBaseNewSetInfos,
                                                                Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAndAfterInfo) {

        // 基础配置 标准工作日单位的项，偏移量后续统一查询
        Map<BillServiceBaseNewSetInfo, Integer> billWeekDayMap = new HashMap<>(16);
        // 基础配置 需要查询自然周期的项
        List<BillServiceBaseNewSetInfo> needQueryPeriod = new ArrayList<>(10);

        // 基础信息初始化
        for (BillServiceBaseNewSetInfo baseSetInfo : billServiceBaseNewSetInfos) {
            // Skipped items match the unconditional pass fillMaxAdvanceInfo gives to items without
            // base settings.
            DynamicObject baseSetDy = baseSetInfo.getBaseSetDy();
            if (baseSetDy == null) {
                continue;
            }
            // The map cannot be null here because checkAdvanceAfter already threw; an empty rule
            // map collects nothing.
            if (advanceAndAfterInfo == null || advanceAndAfterInfo.size() == 0) {
                continue;
            }
            // 枚举
            for (Map.Entry<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> info : advanceAndAfterInfo.entrySet()) {
                // 不同预提补提枚举内部信息
                Map<BillAdvanceAfterFieldEnum, String> value = info.getValue();
                // 判断预提补提规则是否配置控制
                String ctrlField = value.get(BillAdvanceAfterFieldEnum.CTRL);
                String unitField = value.get(BillAdvanceAfterFieldEnum.UNIT);
                // Only enabled rules decide whether an item needs a lookup. An item whose rules
                // all use the DAY unit is collected in neither place.
                if (baseSetDy.getBoolean(ctrlField)) {
                    String maxUni = baseSetDy.getString(unitField);
                    // 自然周期 先收集起来，放一起去查
                    if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(maxUni)) {
                        // The same item is appended once per enabled PERIOD rule type, so it can
                        // appear several times; getPeriodCheckInfo merges those repeats per
                        // person.
                        needQueryPeriod.add(baseSetInfo);
                    } else if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(maxUni)) {
                        // 将基础信息数据统一的偏移量map放到一起方便统一计算
                        billWeekDayMap.put(baseSetInfo, null);
                    }
                }
            }
        }
        // Work-day items are keys with a null placeholder, so an item with several work-day rules
        // appears once. The caller casts this map to hold per-date offset maps, and getWeekDayInfo
        // replaces the nulls.
        Map<String, Object> result = new HashMap<>(16);
        result.put("billWeekDayMap", billWeekDayMap);
        result.put("needQueryPeriod", needQueryPeriod);
        return result;
    }

    /**
     * 按标准工作日，判断日期偏移量是否满足配置的天数要求
     *
     * @return 是否满足
     */
    public static boolean passWorkDay(Map<LocalDate, Integer> checkDateAndOffSet, int baseOffset,
                                      BillAdvanceAfterEnum checkType) {
        // Holds the last comparison. Because any false returns at once, it is still true when a
        // date matches no branch.
        boolean result = true;
        LocalDate now = LocalDate.now();
        // With no work-day data for the item nothing can be judged, so it passes.
        if (checkDateAndOffSet == null) {
            return true;
        }
        for (Map.Entry<LocalDate, Integer> dateAndOffSet : checkDateAndOffSet.entrySet()) {
            Integer weekDayOffset = dateAndOffSet.getValue();
            // Dates that the work-day lookup returned no offset for are skipped rather than
            // failed.
            if (weekDayOffset == null) {
                continue;
            }
            LocalDate checkDate = dateAndOffSet.getKey();
            // For today and later dates, MAX_ADVANCE passes only if the work-day offset does not
            // exceed the limit, while ADVANCE below needs at least the limit.
            if (BillAdvanceAfterEnum.MAX_ADVANCE == checkType && !checkDate.isBefore(now)) {
                result = weekDayOffset <= baseOffset;
            } else if (BillAdvanceAfterEnum.ADVANCE == checkType && !checkDate.isBefore(now)) {
                result = baseOffset <= weekDayOffset;
            } else if (BillAdvanceAfterEnum.AFTER == checkType && checkDate.isBefore(now)) {
                // A past date passes when its offset is not below the negated limit: limit 3 with
                // offset -2 gives -3 <= -2 and passes, while offset -5 fails.
                result = -baseOffset <= weekDayOffset;
            }
            if (!result) {
                return false;
            }
        }
        return true;

    }

    /**
     * 按天计算方式，判断日期是否满足配置的天数要求
     *
     * @param checkDates 校验日期
     * @param baseOffset 偏移位数
     * @param checkType  类型
     * @return 是否满足
     */
    public static boolean passDay(LinkedHashSet<LocalDate> checkDates, int baseOffset,
                                  BillAdvanceAfterEnum checkType) {
        // Empty or null input passes.
        if (WTCCollections.isEmpty(checkDates)) {
            return true;
        }
        // Day counts below come from the millisecond difference between the two Date values
        // divided by 86,400,000, the milliseconds in a day.
        LocalDate localNow = LocalDate.now();
        Date today = WTCDateUtils.toDate(localNow);
        boolean passCheck = true;

        // 日期数据，要么补提，要么预提，要么最大提
        for (LocalDate checkDate : checkDates) {
            Date dutyDate = WTCDateUtils.toDate(checkDate);
            // The quotient is rounded HALF_UP to four decimals before intValue drops the fraction,
            // so 4.99996 becomes 5 while 4.9999 becomes 4. A date 5 days ahead with limit 3 gives
            // 3 - 5 < 0 and fails.
            if (BillAdvanceAfterEnum.MAX_ADVANCE == checkType && !checkDate.isBefore(localNow)) {
                // 未过期日期，按最大预提校验
                int days = new BigDecimal(dutyDate.getTime() + "")
                        .subtract(new BigDecimal(today.getTime() + ""))
                        .divide(new BigDecimal(1000 * 60 * 60 * 24), 4, RoundingMode.HALF_UP)
                        .intValue();
                passCheck = baseOffset - days >= 0;
            } else if (BillAdvanceAfterEnum.ADVANCE == checkType && !checkDate.isBefore(localNow)) {
                // 未过期日期，按预提校验
                int days = (int) ((dutyDate.getTime() - today.getTime()) / (1000 * 60 * 60 * 24));
                // Integer division truncates toward zero. A date 2 days ahead with limit 3 fails,
                // and today gives 0, so any positive limit rejects today.
                passCheck = days >= baseOffset;
            } else if (BillAdvanceAfterEnum.AFTER == checkType && checkDate.isBefore(localNow)) {
                // 过期日期，补提
                int days = (int) ((today.getTime() - dutyDate.getTime()) / (1000 * 60 * 60 * 24));
                // Whole days since the past date may not exceed the limit: 4 days back with limit
                // 3 fails, 3 days back passes.
                passCheck = days <= baseOffset;
            }
            if (!passCheck) {
                return false;
            }
        }
        return true;
    }

    /**
     * 填充各项校验日期对应的标准工作日偏移量
     *
     * @param billWeekDayMap 待填充的项与日期偏移量映射
     */
    public void getWeekDayInfo(Map<BillServiceBaseNewSetInfo, Map<LocalDate, Integer>> billWeekDayMap) {
        // 项与日期维度映射
        Map<BillServiceBaseNewSetInfo, Map<LocalDate, RosterRepairAndAdvance>> rosterAndBaseInfo = new HashMap<>(16);
        // 去重后的查询参数
        Set<RosterRepairAndAdvance> query = new HashSet<>(16);
        // One baseline, the start of today, is shared by every query parameter built below.
        Date now = WTCDateUtils.getDayStartTime(new Date());
        for (Map.Entry<BillServiceBaseNewSetInfo, Map<LocalDate, Integer>> entry : billWeekDayMap.entrySet()) {
            BillServiceBaseNewSetInfo baseSetInfo = entry.getKey();
            Map<LocalDate, RosterRepairAndAdvance> dateAndRoster = new HashMap<>(16);
            // Each check date gets its own parameter. The set drops any parameter equal to one
            // already collected, so repeats across items are sent once.
            for (LocalDate checkDate : baseSetInfo.getCheckDates()) {
                RosterRepairAndAdvance repairParam = new RosterRepairAndAdvance();
                repairParam.setAttFileBoId(baseSetInfo.getAttFileBoId());
                repairParam.setBaselineDate(now);
                repairParam.setCompareDate(WTCDateUtils.toDate(checkDate));
                dateAndRoster.put(checkDate, repairParam);
                query.add(repairParam);
            }
            rosterAndBaseInfo.put(baseSetInfo, dateAndRoster);
        }

        // 目标偏移量 <查询参数，偏移值>
        Map<RosterRepairAndAdvance, Integer> rosterInfo = EvaluationServiceHelper.getWorkDaysBetween2Date(query);
        // A null answer leaves every placeholder null, which fillMaxAdvanceInfo passes to
        // passWorkDay, and that counts as a pass.
        if (rosterInfo == null) {
            return;
        }
        LOG.info("BillBaseStateLessService.getWeekDayInfo rosterAndOffset = {}", JSON.toJSONString(rosterInfo));
        // 填充返回的数据
        for (Map.Entry<BillServiceBaseNewSetInfo, Map<LocalDate, RosterRepairAndAdvance>> respInfo : rosterAndBaseInfo.entrySet()) {
            // computeIfAbsent also replaces the null placeholders from
            // getInvokeRegionMethodInfoCommon, since a key mapped to null counts as absent.
            Map<LocalDate, Integer> dateAndOffSet = billWeekDayMap.computeIfAbsent(respInfo.getKey(), k -> new HashMap<>(16));
            for (Map.Entry<LocalDate, RosterRepairAndAdvance> dateAndResp : respInfo.getValue().entrySet()) {
                LocalDate date = dateAndResp.getKey();
                RosterRepairAndAdvance value = dateAndResp.getValue();
                // Looks up by the same parameter object that was sent. A date missing from the
                // answer stores null, which passWorkDay later skips.
                Integer offSet = rosterInfo.get(value);
                dateAndOffSet.put(date, offSet);
            }
        }
    }

    /**
     * 获取按自然周期校验所需的考勤期间信息
     *
     * @param needQueryPeriod 需要按自然周期校验的项
     * @return 考勤期间信息
     */
    private PeriodBillCheckResult getPeriodCheckInfo(List<BillServiceBaseNewSetInfo> needQueryPeriod) {
        // Returns null when no item uses a period rule; fillMaxAdvanceInfo reads this value only
        // for PERIOD units.
        if (WTCCollections.isEmpty(needQueryPeriod)) {
            return null;
        }
        // 放入人员
        Map<Long, List<LocalDate>> dateListMap = new HashMap<>(16);
        for (BillServiceBaseNewSetInfo billServiceBaseNewSetInfo : needQueryPeriod) {
            long personId = billServiceBaseNewSetInfo.getPersonId();
            // The person entry is created before the empty check, so a person whose items have no
            // check dates still appears with an empty list.
            List<LocalDate> localDates = dateListMap.computeIfAbsent(personId, val -> new ArrayList<>(10));
            LinkedHashSet<LocalDate> checkDates = billServiceBaseNewSetInfo.getCheckDates();
            if (WTCCollections.isEmpty(checkDates)) {
                continue;
            }
            for (LocalDate checkDate : checkDates) {
                // 已经存在？
                if (!localDates.contains(checkDate)) {
                    // Dates are merged per person with a linear contains check, so repeats from
                    // one person's items or from repeated PERIOD rule types are sent once.
                    localDates.add(checkDate);
                }
            }
        }
        // 获取人员考勤期间
        Optional<PeriodBillCheckResult> periodBillCheckResultOptional = BillAttFileService.getInstance()
                .getPerAttPeriods(dateListMap);
        // An empty answer becomes null, and that null is then handed to checkBillPeriod inside
        // each query.
        PeriodBillCheckResult periodBillCheckResult = periodBillCheckResultOptional.orElse(null);

        // 记录查询参数与结果
        BillAttFileService.getQueryLog(dateListMap, LOG);
        // Both the query and its result are logged, including the null case.
        BillAttFileService.getBillPeriodKeyInfoLog(periodBillCheckResult, LOG);

        return periodBillCheckResult;
    }


}
