/*
 * Names the four ways a period can repeat, each keyed by a stored letter "A" to "D": regular
 * without gap, regular with gap, irregular without gap, and irregular with gap. The enum only maps
 * codes to constants and localized names.
 */
package kd.wtc.wtbs.business.cirenum;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum CircleTypeEnum {

    CIRCLE_TYPE_A(new MultiLangEnumBridge("无间隔定期循环", "CircleTypeEnum_0",
            "wtc-wtbs-business"), "A"),
    CIRCLE_TYPE_B(new MultiLangEnumBridge("有间隔定期循环", "CircleTypeEnum_1",
            "wtc-wtbs-business"), "B"),
    CIRCLE_TYPE_C(new MultiLangEnumBridge("无间隔不定期循环", "CircleTypeEnum_2",
            "wtc-wtbs-business"), "C"),
    CIRCLE_TYPE_D(new MultiLangEnumBridge("有间隔不定期循环", "CircleTypeEnum_3",
            "wtc-wtbs-business"), "D");

    private final MultiLangEnumBridge name;
    private final String nameCode;

    CircleTypeEnum(MultiLangEnumBridge name, String nameCode) {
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
     * Walks all four constants in declaration order and returns the one whose code equals the
     * argument, case-sensitively. A null or unknown code throws KDBizException with the loop-type
     * message instead of returning null.
     */
    public static CircleTypeEnum getByNameCode(String nameCode) {
        for (CircleTypeEnum value : CircleTypeEnum.values()) {
            if (value.getNameCode()
                    .equals(nameCode)) {
                return value;
            }
        }
        throw new KDBizException(ResManager.loadKDString("期间循环类型配置错误。", "CircleTypeEnum_4", "wtc-wtbs-business"));

    }
}
