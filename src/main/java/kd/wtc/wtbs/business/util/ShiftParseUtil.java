/*
 * Turns shift and shift-segment times, stored as seconds plus a reference-day code, into absolute
 * Dates for a given roster date. Most bounds go through toAbsoluteDate. Shift starts are also
 * raised to the previous shift's end, and off-non-plan shifts can be widened to cover the whole
 * roster day.
 */
package kd.wtc.wtbs.business.util;

import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 班次时间解析：班次及班次段的时间是相对排班日期零点的秒数，参考日期为次日时再加一天
 */
public class ShiftParseUtil {

    private ShiftParseUtil() {
    }

    /**
     * 班次段在排班日期下的开始时间
     */
    public static Date getRosterStartDate(ShiftDetail shiftDetail, Date rosterDate) {
        return toAbsoluteDate(rosterDate, shiftDetail.getRefStartDay(), shiftDetail.getShiftStartDate());
    }

    /**
     * 班次段在排班日期下的结束时间
     */
    public static Date getRosterDetailEndDate(ShiftDetail shiftDetail, Date rosterDate) {
        return toAbsoluteDate(rosterDate, shiftDetail.getRefEndDay(), shiftDetail.getShiftEndDate());
    }

    /**
     * 班次在排班日期下的开始时间，不早于前一班次的结束时间；休息顺延班次从排班日期零点开始
     */
    public static Date getRosterStartDate(Shift shift, Date rosterDate, Date prevEndDate) {
        Date startDate;
        // An off-non-plan shift starts at midnight of the roster date instead of at its last start
        // time.
        if (shift.getOffNonPlan()) {
            startDate = WTCDateUtils.getDayStart(rosterDate);
        } else {
            startDate = toAbsoluteDate(rosterDate, shift.getLastRefStartDay(), shift.getLastShiftStartDate());
        }
        if (prevEndDate == null) {
            return startDate;
        }
        // Takes the later of the two so a shift never starts before the previous one ends. For
        // example, a start of 08:00 with prevEndDate at 09:00 returns 09:00.
        return WTCDateUtils.getMaxDate(startDate, prevEndDate);
    }

    /**
     * 班次在排班日期下的结束时间
     */
    public static Date getRosterEndDate(Shift shift, Date rosterDate) {
        return toAbsoluteDate(rosterDate, shift.getLastRefEndDay(), shift.getLastShiftEndDate());
    }

    /**
     * 班次在排班日期下的结束时间；展开休息顺延班次时，顺延班次结束于次日零点
     */
    public static Date getRosterEndDate(Shift shift, Date rosterDate, boolean expandOffNonPlan) {
        // An off-non-plan shift ends at the next midnight only when expandOffNonPlan is true.
        // Otherwise its stored last end time is used.
        if (expandOffNonPlan && shift.getOffNonPlan()) {
            return WTCDateUtils.addDays(WTCDateUtils.getDayStart(rosterDate), 1);
        }
        return getRosterEndDate(shift, rosterDate);
    }

    /**
     * 班次中间时间（上下半天的分界点）
     */
    public static Date getMiddleDate(Shift shift, Date rosterDate) {
        ShiftMiddleRule middleRule = shift.getShiftMiddleRule();
        Date refDate = rosterDate;
        // Only NEXTDAY moves the reference one day ahead, and any other middle reference type uses
        // the roster date itself.
        if (RefDateType.NEXTDAY == middleRule.getMiddleRefDate()) {
            refDate = WTCDateUtils.addDays(rosterDate, 1);
        }
        return WTCDateUtils.getDate(refDate, middleRule.getMiddlepoint());
    }

    private static Date toAbsoluteDate(Date rosterDate, String refDay, int seconds) {
        RefDateType refDateType = RefDateType.from(refDay);
        // When RefDateType.from gives null, the seconds are used unchanged, so 3600 stays 3600
        // seconds past the roster date. Otherwise the type adjusts them before they are added.
        int adjustSeconds = refDateType == null ? seconds : refDateType.getAdjustSecond(seconds);
        return WTCDateUtils.getDate(rosterDate, adjustSeconds);
    }
}
