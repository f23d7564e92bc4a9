/*
 * Maps three plan keys to their plan entity names through the static getVal lookup.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 档案方案排班字段（AttFileScheduleEnum 的 key）对应的方案实体。
 */
public enum AttFilePlanEnum {

    OTPLAN("otplan", "wtp_otplan"),
    TPPLAN("tpplan", "wtp_tpplan"),
    VAPLAN("vaplan", "wtp_vaplan");

    private final String key;
    private final String val;

    AttFilePlanEnum(String key, String val) {
        this.key = key;
        this.val = val;
    }

    public static String getVal(String key) {
        // Linear scan over the three constants. The keys mode and card return null, as do null and
        // unknown keys; for example, "vaplan" gives "wtp_vaplan".
        for (AttFilePlanEnum value : values()) {
            if (value.key.equals(key)) {
                return value.val;
            }
        }
        return null;
    }
}
