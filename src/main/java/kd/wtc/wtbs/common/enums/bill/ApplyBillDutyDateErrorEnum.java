/*
 * Maps each duty-date error key string to a constant, and getEnumByKey turns a key back into its
 * constant.
 */
package kd.wtc.wtbs.common.enums.bill;

/**
 * 单据归属日期匹配失败的原因，键与 SDK 的 DutyDateErrorEnum 一致。
 */
public enum ApplyBillDutyDateErrorEnum {

    EMPTYSTARTDATE("emptystartdate"),
    START_END_ERROR("startenderror"),
    OVER_24("over24"),
    NOSHIFT("noshift"),
    CROSSSHIFT("crossshift"),
    UN_KNOW_ERROR("unknowerror");

    private final String key;

    ApplyBillDutyDateErrorEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static ApplyBillDutyDateErrorEnum getEnumByKey(String key) {
        // Exact, case-sensitive match; a null or unknown key returns null. For example, "over24"
        // gives OVER_24.
        for (ApplyBillDutyDateErrorEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
