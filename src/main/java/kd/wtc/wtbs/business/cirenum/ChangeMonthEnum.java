/*
 * Moves a reference date to a month chosen relative to it: the previous month, the same month, the
 * next month, or whichever of those two is nearer. It then pins the day within that month.
 * getByNameCode resolves the stored code. getChangeDate copies the Date into a default-zone
 * Calendar, applies the month step, then sets the day, where -1 means the month's last day. An
 * unknown month code, or a tie with no valid tie-break code, raises KDBizException.
 */
package kd.wtc.wtbs.business.cirenum;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum ChangeMonthEnum {

    CHANGE_MONTH_A(new MultiLangEnumBridge("前月", "ChangeMonthEnum_0",
            "wtc-wtbs-business"), "A"),
    CHANGE_MONTH_B(new MultiLangEnumBridge("当月", "ChangeMonthEnum_1",
            "wtc-wtbs-business"), "B"),
    CHANGE_MONTH_C(new MultiLangEnumBridge("次月", "ChangeMonthEnum_2",
            "wtc-wtbs-business"), "C"),
    CHANGE_MONTH_D(new MultiLangEnumBridge("最近月", "ChangeMonthEnum_3",
            "wtc-wtbs-business"), "D");

    private final MultiLangEnumBridge name;
    private final String nameCode;
    /**
     * Tie-break codes for the nearest-month case: "A" moves to the previous month and "B" to the
     * next.
     */
    private static final String CHANGE_DIFF_A = "A";
    private static final String CHANGE_DIFF_B = "B";

    ChangeMonthEnum(MultiLangEnumBridge name, String nameCode) {
        this.name = name;
        this.nameCode = nameCode;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getNameCode(){
        return nameCode;
    }

    public static ChangeMonthEnum getByNameCode(String nameCode) {
        for (ChangeMonthEnum value : ChangeMonthEnum.values()) {
            if (value.getNameCode()
                    .equals(nameCode)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("请按照固定日期调整参照日期，以修正月份配置错误。", "ChangeMonthEnum_4", "wtc-wtbs-business"));

    }

    /**
     * day must not be null, because it is unboxed when compared with -1. Any value other than -1
     * is written straight into DAY_OF_MONTH, so under the default lenient Calendar a day past the
     * month's end rolls forward. For example, day 31 in a 30-day month becomes day 1 of the
     * following month.
     */
    public static Date getChangeDate(ChangeMonthEnum changeMonth, Date date, String diffType, Integer day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (CHANGE_MONTH_A == changeMonth) {
            calendar.add(Calendar.MONTH, -1);
        }else if (CHANGE_MONTH_B == changeMonth) {
            //当月：月份保持不变
        }else if (CHANGE_MONTH_C == changeMonth) {
            calendar.add(Calendar.MONTH, 1);
        }else if (CHANGE_MONTH_D == changeMonth) {
            //最近月--根据当前日期的最近月
            int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.MONTH, 1);
            // Day 0 resolves to the last day of the preceding month. After the +1 step the
            // calendar therefore sits on the last day of the original month, and endDay is that
            // month's length.
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            int endDay = calendar.get(Calendar.DAY_OF_MONTH);
            // beginDiffDay counts days back to the 1st and endDiffDay counts days forward to the
            // month end. For day 10 of a 30-day month these are 9 and 20, so the previous month is
            // chosen.
            int beginDiffDay = monthDay - 1;
            int endDiffDay = endDay - monthDay;
            // The two distances add up to the month length minus 1. A tie is therefore only
            // possible in a 31-day month (day 16 gives 15 and 15) or a 29-day month (day 15 gives
            // 14 and 14).
            if (beginDiffDay == endDiffDay) {
                //距离一致时由diffType决定取前月或次月
                if (CHANGE_DIFF_A.equals(diffType)) {
                    calendar.add(Calendar.MONTH, -1);
                }else if(CHANGE_DIFF_B.equals(diffType)) {
                    calendar.add(Calendar.MONTH, 1);
                }else {
                    throw new KDBizException(ResManager.loadKDString("参照日期调整最近月份距离一致时，配置错误。", "ChangeMonthEnum_5", "wtc-wtbs-business"));

                }
            }else if (beginDiffDay > endDiffDay) {
                calendar.add(Calendar.MONTH, 1);
            }else {
                calendar.add(Calendar.MONTH, -1);
            }
        }else {
            throw new KDBizException(ResManager.loadKDString("请按照固定日期调整参照日期，以修正月份配置错误。", "ChangeMonthEnum_4", "wtc-wtbs-business"));

        }

        // Uses the same day-0 step as above, so the result is the last day of the target month,
        // whether that month has 28, 30 or 31 days.
        if (-1 == day) {
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 0);
        }else {
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
        return calendar.getTime();
    }
}
