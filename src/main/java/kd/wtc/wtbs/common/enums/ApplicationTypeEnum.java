/*
 * Pairs each apply-time code with a localized description. getDescription loads the text on each
 * call, and getEnumByKey maps a single code back to its constant.
 */
package kd.wtc.wtbs.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 申请时间类型（类型上 applytimetype 字段以逗号分隔保存这些编码）。编码为本模块自定。
 */
public enum ApplicationTypeEnum {

    ALL_DAY("A", new MultiLangEnumBridge("全天", "ApplicationTypeEnum_0", "wtc-wtbs-common")),
    HALF_FOR_DAY("B", new MultiLangEnumBridge("半天", "ApplicationTypeEnum_1", "wtc-wtbs-common")),
    TIME_HOUR("C", new MultiLangEnumBridge("时段", "ApplicationTypeEnum_2", "wtc-wtbs-common"));

    private final String code;
    private final MultiLangEnumBridge description;

    ApplicationTypeEnum(String code, MultiLangEnumBridge description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description.loadKDString();
    }

    /**
     * Takes one code, not the comma-joined field value, so callers split first. A null or unknown
     * key returns null; for example, "C" gives TIME_HOUR and "A,B" gives null.
     */
    public static ApplicationTypeEnum getEnumByKey(String key) {
        for (ApplicationTypeEnum value : values()) {
            if (value.code.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
