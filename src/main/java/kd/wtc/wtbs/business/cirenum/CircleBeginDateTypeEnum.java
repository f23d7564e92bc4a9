/*
 * Tells a period's start date taken from the reference-date setting apart from a user-defined
 * start date, each keyed by a one-letter stored code. getByNameCode converts the stored code back
 * into a constant.
 */
package kd.wtc.wtbs.business.cirenum;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum CircleBeginDateTypeEnum {

    BEGIN_DATE_TYPE_A(new MultiLangEnumBridge("参照日期配置", "CircleBeginDateTypeEnum_0",
            "wtc-wtbs-business"), "A"),
    BEGIN_DATE_TYPE_B(new MultiLangEnumBridge("自定义日期", "CircleBeginDateTypeEnum_1",
            "wtc-wtbs-business"), "B");

    private final MultiLangEnumBridge name;
    private final String nameCode;

    CircleBeginDateTypeEnum(MultiLangEnumBridge name, String nameCode) {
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
     * The comparison is case-sensitive, and a null or unknown code raises KDBizException about the
     * period start-date type rather than returning null. Callers therefore never need a null check
     * on the result.
     */
    public static CircleBeginDateTypeEnum getByNameCode(String nameCode) {
        for (CircleBeginDateTypeEnum value : CircleBeginDateTypeEnum.values()) {
            if (value.getNameCode()
                    .equals(nameCode)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("期间开始日期类型配置错误。", "CircleBeginDateTypeEnum_2", "wtc-wtbs-business"));
    }
}
