/*
 * Shifts a reference date into the past ("A") or the future ("B") by a configured number of days
 * or months, with both direction and unit resolved from configuration codes. getChangeDate turns
 * the unit into a day count through one of two helpers, then adds or subtracts that count on a
 * Calendar. Months are counted as real month lengths: the current month and onward when moving
 * forward, the preceding months when moving back.
 */
package kd.wtc.wtbs.business.cirenum;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum ChangeDayEnum {

    CHANGE_DAY_A(new MultiLangEnumBridge("向过去调整", "ChangeDayEnum_0",
            "wtc-wtbs-business"), "A"),
    CHANGE_DAY_B(new MultiLangEnumBridge("向未来调整", "ChangeDayEnum_1",
            "wtc-wtbs-business"), "B");

    private final MultiLangEnumBridge name;
    private final String nameCode;

    ChangeDayEnum(MultiLangEnumBridge name, String nameCode) {
        this.name = name;
        this.nameCode = nameCode;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getNameCode(){
        return nameCode;
    }

    /**
     * Returns the first constant whose code equals the argument; an unknown or null code matches
     * none and throws KDBizException.
     */
    public static ChangeDayEnum getByNameCode(String nameCode) {
        for (ChangeDayEnum value : ChangeDayEnum.values()) {
            if (value.getNameCode()
                    .equals(nameCode)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("固定时长调整配置错误。", "ChangeDayEnum_2", "wtc-wtbs-business"));

    }

    public static Date getChangeDate(ChangeDayEnum changeType, Date date, String unit, Integer value) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        CircleUnitEnum circleUnit = CircleUnitEnum.getByNameCode(unit);
        // Only a backward month shift uses preceding month lengths, so that from 15 March one
        // month back subtracts February's 28 days (non-leap year) and lands on 15 February.
        Integer cirDays = (CHANGE_DAY_A == changeType && CircleUnitEnum.CIRCLE_UNIT_MONTH == circleUnit)
                ? getPastMonthDays(calendar, value) : getCirDays(circleUnit,calendar,value);
        if (CHANGE_DAY_A == changeType) {
            calendar.add(Calendar.DATE, -cirDays);//计算得到的日期
        }else if (CHANGE_DAY_B == changeType) {
            calendar.add(Calendar.DATE, cirDays);
        }else {
            throw new KDBizException(ResManager.loadKDString("参照日期调整方式配置错误，请修改。", "ChangeDayEnum_3", "wtc-wtbs-business"));

        }
        return calendar.getTime();
    }

    private static Integer getCirDays(CircleUnitEnum circleUnitEnum, Calendar calendar,int value) {
        Integer cirDays = 0;
        if (CircleUnitEnum.CIRCLE_UNIT_DAY == circleUnitEnum) {
            cirDays = value;
        }else if (CircleUnitEnum.CIRCLE_UNIT_MONTH == circleUnitEnum) {
            Calendar cirDate = Calendar.getInstance();
            cirDate.setTime(calendar.getTime());
            // Each pass adds the length of the month holding cirDate and then moves cirDate by
            // that amount, e.g. from 15 January with value 2: 31 + 28 = 59 days, ending on 15
            // March in a non-leap year.
            for(int i = 1; i <= value; i++){
                int monthDay = cirDate.getActualMaximum(Calendar.DATE);
                cirDays += monthDay;
                cirDate.add(Calendar.DATE,monthDay);
            }
        }else {
            throw new KDBizException(ResManager.loadKDString("参照日期调整单位配置错误，请修改。", "ChangeDayEnum_4", "wtc-wtbs-business"));
        }
        return cirDays;
    }

    private static Integer getPastMonthDays(Calendar calendar, int value) {
        Integer cirDays = 0;
        Calendar cirDate = Calendar.getInstance();
        cirDate.setTime(calendar.getTime());
        // A value of zero or less skips the loop and yields 0, leaving the date unchanged.
        for (int i = 1; i <= value; i++) {
            Calendar prevMonth = (Calendar) cirDate.clone();
            prevMonth.add(Calendar.MONTH, -1);
            int monthDay = prevMonth.getActualMaximum(Calendar.DATE);
            cirDays += monthDay;
            cirDate.add(Calendar.DATE, -monthDay);
        }
        return cirDays;
    }
}
