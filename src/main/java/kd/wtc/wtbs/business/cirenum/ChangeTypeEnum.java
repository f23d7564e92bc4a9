/*
 * Lists three ways of adjusting a date, each keyed by a one-letter stored code: to a fixed date,
 * by a fixed length, or no adjustment. Only the localized name and the reverse lookup are provided
 * here.
 */
package kd.wtc.wtbs.business.cirenum;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum ChangeTypeEnum {

    CHANGE_TYPE_A(new MultiLangEnumBridge("按固定日期调整", "ChangeTypeEnum_0",
            "wtc-wtbs-business"), "A"),
    CHANGE_TYPE_B(new MultiLangEnumBridge("按固定时长调整", "ChangeTypeEnum_1",
            "wtc-wtbs-business"), "B"),
    CHANGE_TYPE_C(new MultiLangEnumBridge("不调整", "ChangeTypeEnum_2",
            "wtc-wtbs-business"), "C");

    private final MultiLangEnumBridge name;
    private final String nameCode;

    ChangeTypeEnum(MultiLangEnumBridge name, String nameCode) {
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
     * Codes are matched case-sensitively with equals, so a null or lowercase value matches no
     * constant. In that case the method throws KDBizException, whose localized message asks for
     * the date adjustment setting to be corrected, and never returns null.
     */
    public static ChangeTypeEnum getByNameCode(String nameCode) {
        for (ChangeTypeEnum value : ChangeTypeEnum.values()) {
            if (value.getNameCode()
                    .equals(nameCode)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("日期调整方式配置错误，请参照正确的日期格式进行调整。", "ChangeTypeEnum_3", "wtc-wtbs-business"));

    }
}
