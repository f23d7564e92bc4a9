/*
 * Resolves a stored one-letter code ("A" or "B") to one of two constants, then uses that constant
 * to pick either the start or the end of a date range. Call getByNameCode on the configured code
 * first, then pass the result to getDateByType. Both methods throw KDBizException with a localized
 * message when nothing matches.
 */
package kd.wtc.wtbs.business.cirenum;

import java.util.Calendar;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum AssignTypeEnum {

    ASSIGN_TYPE_A(new MultiLangEnumBridge("按开始日期", "AssignTypeEnum_0",
            "wtc-wtbs-business"), "A"),
    ASSIGN_TYPE_B(new MultiLangEnumBridge("按结束日期", "AssignTypeEnum_1",
            "wtc-wtbs-business"), "B");

    private final MultiLangEnumBridge name;
    private final String nameCode;

    AssignTypeEnum(MultiLangEnumBridge name, String nameCode) {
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
     * The codes are compared with equals, which is case-sensitive. A null or lowercase code
     * therefore matches no constant and reaches the exception rather than failing inside the loop.
     */
    public static AssignTypeEnum getByNameCode(String nameCode) {
        for (AssignTypeEnum value : AssignTypeEnum.values()) {
            if (value.getNameCode()
                    .equals(nameCode)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("归属方式配置错误。", "AssignTypeEnum_2", "wtc-wtbs-business"));
    }

    /**
     * The Calendar passed in is returned itself, not a copy, so changing the result also changes
     * the caller's range bound. A null assignType reaches the exception.
     */
    public static Calendar getDateByType(AssignTypeEnum assignType, Calendar beginDate, Calendar endDate) {
        if (ASSIGN_TYPE_A == assignType) {
            return beginDate;
        } else if (ASSIGN_TYPE_B == assignType) {
            return endDate;
        } else {
            throw new KDBizException(ResManager.loadKDString("归属方式配置错误。", "AssignTypeEnum_3", "wtc-wtbs-business"));
        }
    }
}
