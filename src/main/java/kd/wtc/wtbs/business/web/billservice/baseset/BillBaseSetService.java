/*
 * Decides, for each bill base-setting entry, whether its check date falls within a configured
 * maximum-advance limit counted in calendar days, attendance periods or working days.
 * passMaxAdvance first calls getInvokeRegionMethodInfo, which registers period-unit and
 * working-day-unit entries as keys with null values in two instance maps. getWeekDayInfo and
 * getPeriodCheckInfo then fill those values. A second pass over the list builds one response per
 * entry from the filled maps. The two fill methods only see the keys registered beforehand, so
 * that call order is required.
 */
package kd.wtc.wtbs.business.web.billservice.baseset;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCAdvanceAndAfterService;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseSetInfo;
import kd.wtc.wtbs.common.model.billservice.BillServiceMaxAdvLimitResp;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;
import kd.wtc.wtbs.common.model.result.BillPeriodCheck;
import kd.wtc.wtbs.common.util.WTCDateUtils;

@Deprecated
public class BillBaseSetService {
    private static final Log LOG = LogFactory.getLog(UnifyARCAdvanceAndAfterService.class);
    private List<BillServiceBaseSetInfo> billServiceBaseSetInfos;
    /**
     * Keys are entries limited in working days; each value starts null and is replaced by the
     * working-day count from today to the entry's check date.
     */
    private Map<BillServiceBaseSetInfo, Integer> billWeekDayMap = new HashMap<>(16);
    /**
     * Keys are entries limited in attendance periods; each null value is replaced by that entry's
     * period check result.
     */
    private Map<BillServiceBaseSetInfo, BillPeriodCheck> billPeriodCheckMap = new HashMap<>(16);

    private BillBaseSetService() {
    }

    public BillBaseSetService (List<BillServiceBaseSetInfo> billServiceBaseSetInfos) {
        this.billServiceBaseSetInfos = billServiceBaseSetInfos;
    }

    /**
     * Returns one response per input entry, in input order, and an empty list for a null or empty
     * input.
     */
    public List<BillServiceMaxAdvLimitResp> passMaxAdvance() {
        if (CollectionUtils.isEmpty(billServiceBaseSetInfos)) {
            return Collections.emptyList();
        }
        getInvokeRegionMethodInfo();
        getWeekDayInfo();
        getPeriodCheckInfo();
        List<BillServiceMaxAdvLimitResp> result = new ArrayList<>(10);
        for (BillServiceBaseSetInfo billServiceBaseSetInfo : billServiceBaseSetInfos) {
            BillServiceMaxAdvLimitResp advLimitResp = new BillServiceMaxAdvLimitResp();
            advLimitResp.setBaseSetInfo(billServiceBaseSetInfo);
            DynamicObject baseSetDy = billServiceBaseSetInfo.getBaseSetDy();
            // An entry without a settings object, or with the limit flag off, passes without any
            // limit number or unit recorded.
            if (baseSetDy == null || !baseSetDy.getBoolean(billServiceBaseSetInfo.getIsMaxAdvanceCrl())) {
                advLimitResp.setPassCheck(true);
                result.add(advLimitResp);
                continue;
            }
            String unit = baseSetDy.getString(billServiceBaseSetInfo.getMaxAdvanceUnit());
            int baseOffset = baseSetDy.getInt(billServiceBaseSetInfo.getMaxAdvanceNum());
            advLimitResp.setMaxLimitNum(baseOffset);
            advLimitResp.setMaxLimitUnit(unit);
            boolean pass = false;
            if (HRStringUtils.equals(unit, BaseSetUnitTypeEnum.DAY.getCode())) {
                pass= passDay(billServiceBaseSetInfo.getCheckDate(), baseOffset);
            } else if (HRStringUtils.equals(unit, BaseSetUnitTypeEnum.PERIOD.getCode())) {
                BillPeriodCheck billPeriodCheck = billPeriodCheckMap.get(billServiceBaseSetInfo);
                advLimitResp.setBillPeriodCheck(billPeriodCheck);
                pass = passPeriodCheck(billPeriodCheck, baseOffset);
            } else if (HRStringUtils.equals(unit, BaseSetUnitTypeEnum.WEEKDAY.getCode())) {
                Integer weekDayOffset = billWeekDayMap.get(billServiceBaseSetInfo);
                // A missing count, as when the lookup returned nothing for this entry, passes;
                // with a limit of 3, a count of 3 passes and 4 fails.
                pass = (weekDayOffset == null || weekDayOffset <= baseOffset);
            }
            // A unit matching none of the three codes leaves pass false.
            advLimitResp.setPassCheck(pass);
            result.add(advLimitResp);
        }
        return result;
    }

    private boolean passDay(Date checkDate, int baseOffset) {
        Date today = WTCDateUtils.getDayStartTime(new Date());
        Date dutyDate = WTCDateUtils.getDayStartTime(checkDate);
        // The millisecond gap between the two day-start dates is divided by 86,400,000 and cut
        // toward zero. A check date two days ahead gives 2, which fails a limit of 1. A past date
        // gives a negative count.
        int days = (new BigDecimal(dutyDate.getTime() + "").subtract(new BigDecimal(today.getTime() + "")))
                .divide(new BigDecimal(1000 * 60 * 60 * 24), 4, RoundingMode.HALF_UP).intValue();
        return (baseOffset - days >= 0);
    }

    private boolean passPeriodCheck(BillPeriodCheck billPeriodCheck, int baseOffset) {
        boolean verifyResult = true;
        // A null result, meaning no period check was stored, passes. A failed check fails whatever
        // the limit. Otherwise a size of 2 passes a limit of 2 and fails a limit of 1.
        if (billPeriodCheck != null) {
            if (!billPeriodCheck.getPass()) {
                verifyResult = false;
            } else {
                verifyResult = (baseOffset >= billPeriodCheck.getSize());
            }
        }
        return verifyResult;
    }

    //获取工作日偏移
    private void getWeekDayInfo() {
        // Links each entry to its query object so the batched results can be mapped back to
        // entries.
        Map<BillServiceBaseSetInfo, RosterRepairAndAdvance> rosterAndBaseInfo = new HashMap<>(16);
        Set<RosterRepairAndAdvance> query = new HashSet<>(16);
        Date now = WTCDateUtils.getDayStartTime(new Date());
        for (Map.Entry<BillServiceBaseSetInfo, Integer> entry : billWeekDayMap.entrySet()) {
            RosterRepairAndAdvance repairParam = new RosterRepairAndAdvance();
            BillServiceBaseSetInfo baseSetInfo = entry.getKey();
            repairParam.setAttFileBoId(baseSetInfo.getAttFileBoId());
            // The baseline is today at day start and the compare date is the check date at day
            // start, which matches the day unit's measure.
            repairParam.setBaselineDate(now);
            repairParam.setCompareDate(WTCDateUtils.getDayStartTime(baseSetInfo.getCheckDate()));
            query.add(repairParam);
            rosterAndBaseInfo.put(baseSetInfo, repairParam);
        }

        // A single batched lookup covers every working-day entry. Its results are read back using
        // the same parameter objects as keys.
        Map<RosterRepairAndAdvance, Integer> rosterInfo = EvaluationServiceHelper.getWorkDaysBetween2Date(query);
        // On a null result every value stays null, which passMaxAdvance treats as a pass.
        if (rosterInfo == null) {
            return;
        }
        LOG.info("BillBaseSetService.getWeekDayInfo rosterAndOffset = {}", JSON.toJSONString(rosterInfo));
        for (Map.Entry<BillServiceBaseSetInfo, RosterRepairAndAdvance> entry : rosterAndBaseInfo.entrySet()) {
            billWeekDayMap.put(entry.getKey(), rosterInfo.get(entry.getValue()));
        }
    }

    //获取考勤期间校验结果
    private void getPeriodCheckInfo() {
        PerAttPeriodQueryServiceImpl instance = PerAttPeriodQueryServiceImpl.getInstance();
        // Replacing the value of an existing key does not structurally modify the HashMap, so
        // putting while iterating its entry set is allowed.
        for (Map.Entry<BillServiceBaseSetInfo, BillPeriodCheck> entry : billPeriodCheckMap.entrySet()) {
            long attFileBoId = entry.getKey().getAttFileBoId();
            Date checkDate = entry.getKey().getCheckDate();
            BillPeriodCheck billPeriodCheck = instance.billPerAttPeriodCheck(checkDate, attFileBoId, false);
            billPeriodCheckMap.put(entry.getKey(), billPeriodCheck);
        }
    }

    /**
     * Applies the same skip rule as passMaxAdvance, so only entries with the limit on are looked
     * up. Day-unit entries need no lookup and are not registered.
     */
    private void getInvokeRegionMethodInfo() {
        for (BillServiceBaseSetInfo baseSetInfo : billServiceBaseSetInfos) {
            DynamicObject baseSetDy = baseSetInfo.getBaseSetDy();
            if (baseSetDy == null || !baseSetDy.getBoolean(baseSetInfo.getIsMaxAdvanceCrl())) {
                continue;
            }
            String maxUni = baseSetDy.getString(baseSetInfo.getMaxAdvanceUnit());
            if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(maxUni)) {
                billPeriodCheckMap.put(baseSetInfo, null);
            } else if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(maxUni)) {
                billWeekDayMap.put(baseSetInfo, null);
            }
        }
    }
}
