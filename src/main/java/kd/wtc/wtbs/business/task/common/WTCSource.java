/*
 * Lists where a task came from, pairing each source with a numeric code string and a translatable
 * label. The codes are sparse ("1", "7", "8", then "11" to "13"), so they cannot be treated as
 * ordinals. from turns a stored code back into a constant, and getDesc resolves the label through
 * MultiLangEnumBridge.
 */
package kd.wtc.wtbs.business.task.common;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 任务来源
 */
public enum WTCSource {
    /**
     * 用户创建
     */
    MANUAL("1", new MultiLangEnumBridge("用户创建", "WTCSource_0", "wtc-wtbs-business")),

    /**
     * 系统创建
     */
    SCHEDULE("7", new MultiLangEnumBridge("系统创建", "WTCSource_1", "wtc-wtbs-business")),

    /**
     * 批量补签
     */
    BATCH_AD("8", new MultiLangEnumBridge("批量补签", "WTCSource_2", "wtc-wtbs-business")),

    /**
     * 扩展用
     */
    EXT1("11", new MultiLangEnumBridge("扩展预留1", "WTCSource_3", "wtc-wtbs-business")),

    /**
     * 扩展用
     */
    EXT2("12", new MultiLangEnumBridge("扩展预留2", "WTCSource_4", "wtc-wtbs-business")),

    /**
     * 扩展用
     */
    EXT3("13", new MultiLangEnumBridge("扩展预留3", "WTCSource_5", "wtc-wtbs-business")),;


    /**
     * 任务来源代码
     */
    public final String code;

    /**
     * 枚举描述
     */
    public final MultiLangEnumBridge desc;

    WTCSource(String code, MultiLangEnumBridge desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc.loadKDString();
    }
    
    /**
     * Scans values() in declaration order and calls equals on each constant's own code, so a null
     * argument simply matches nothing; for example "7" gives SCHEDULE, while "2" or null ends in
     * an IllegalArgumentException that names the rejected code.
     */
    public static WTCSource from(String code) {
        WTCSource[] statusEnumArr = WTCSource.values();
        for (WTCSource statusEnum : statusEnumArr) {
            if (statusEnum.code.equals(code)) {
                return statusEnum;
            }
        }
        throw new IllegalArgumentException("Argument:code can not be " + code);
    }
}
