/*
 * Turns a calendar date into a label at one of four levels of detail, chosen by a one-letter code:
 * year, year with quarter, year-month, or full date in the current user's date format.
 * getByNameCode resolves the configured code, and getAssignDate builds the label from the
 * Calendar. The format helper creates a new SimpleDateFormat on each call. Unknown codes and a
 * null unit end in KDBizException.
 */
package kd.wtc.wtbs.business.cirenum;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

public enum AssignUnitEnum {

    ASSIGN_ASSIGN_A(new MultiLangEnumBridge("年", "AssignUnitEnum_0",
            "wtc-wtbs-business"), "A"),
    ASSIGN_ASSIGN_B(new MultiLangEnumBridge("年季度", "AssignUnitEnum_1",
            "wtc-wtbs-business"), "B"),
    ASSIGN_ASSIGN_C(new MultiLangEnumBridge("年月", "AssignUnitEnum_2",
            "wtc-wtbs-business"), "C"),
    ASSIGN_ASSIGN_D(new MultiLangEnumBridge("年月日", "AssignUnitEnum_3",
            "wtc-wtbs-business"), "D");

    private final MultiLangEnumBridge name;
    private final String nameCode;

    AssignUnitEnum(MultiLangEnumBridge name, String nameCode) {
        this.name = name;
        this.nameCode = nameCode;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getNameCode(){
        return nameCode;
    }

    public static AssignUnitEnum getByNameCode(String nameCode) {
        for (AssignUnitEnum value : AssignUnitEnum.values()) {
            if (value.getNameCode()
                    .equals(nameCode)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("归属单位配置异常。", "AssignUnitEnum_4", "wtc-wtbs-business"));

    }

    /**
     * The quarter comes from the zero-based MONTH field. For example, MONTH 7 gives 7/3 = 2, plus
     * 1, so quarter 3, and MONTH 2 gives 0 + 1, so quarter 1. The year and quarter fill the two
     * placeholders of the localized pattern.
     */
    public static String getAssignDate(Calendar calendar, AssignUnitEnum assignUnit) {
        if (ASSIGN_ASSIGN_A == assignUnit) {
            // Appending an empty string turns the int year into plain decimal digits, with no
            // grouping separators.
            return calendar.get(Calendar.YEAR) + "";
        }else if (ASSIGN_ASSIGN_B == assignUnit) {
            return ResManager.loadKDString("{0}-第{1}季度", "AssignUnitEnum_5", "wtc-wtbs-business",
                    calendar.get(Calendar.YEAR) + "", calendar.get(Calendar.MONTH) / 3 + 1);
        }else if (ASSIGN_ASSIGN_C == assignUnit) {
            // The fixed pattern always gives a four-digit year, a dash and a two-digit month,
            // whatever the user's locale.
            return format("yyyy-MM", calendar.getTime());
        }else if (ASSIGN_ASSIGN_D == assignUnit) {
            //根据当前登录用户获取日期格式
            return format(WTCInteDateUtil.getUserDateFormat(), calendar.getTime());
        }else {
            throw new KDBizException(ResManager.loadKDString("归属单位配置异常", "AssignUnitEnum_7", "wtc-wtbs-business"));
        }
    }

    /**
     * A new formatter on each call means no instance is shared between threads, which matters
     * because SimpleDateFormat is not thread-safe. It uses the JVM default locale and time zone.
     */
    public static String format(final String format, final Date date) {
        final SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
}
