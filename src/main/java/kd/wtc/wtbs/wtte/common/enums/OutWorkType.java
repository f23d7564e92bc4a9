/*
 * Enumerates the three slot types of a shift entry, each pairing a stored code with a localized
 * display name. from maps a stored code back to its constant, and getName resolves the name in the
 * current language.
 */
package kd.wtc.wtbs.wtte.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 班次明细的时段类型（班次分录 outworktype 字段）：核心工作时段、休息时段、加班时段。编码为本模块自定。
 */
public enum OutWorkType {

    CORE_TIME("1", new MultiLangEnumBridge("工作时段", "OutWorkType_0", "wtc-wtbs-common")),
    BREAK("2", new MultiLangEnumBridge("休息时段", "OutWorkType_1", "wtc-wtbs-common")),
    OT("3", new MultiLangEnumBridge("加班时段", "OutWorkType_2", "wtc-wtbs-common"));

    /**
     * code is public and final, so callers can compare it directly against the stored field value.
     */
    public final String code;
    private final MultiLangEnumBridge name;

    OutWorkType(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        // The name is loaded through MultiLangEnumBridge on each call instead of being cached, so
        // it follows the language in effect at that moment.
        return name.loadKDString();
    }

    /**
     * A linear scan over the three constants; a null or unknown code returns null instead of
     * throwing, so callers must check the result.
     */
    public static OutWorkType from(String code) {
        for (OutWorkType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
