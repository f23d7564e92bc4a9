/*
 * Enum with one constant, DAY, stored as the code "A" and read through getCode.
 */
package kd.wtc.wtbs.wtam.common.busitrip;

/**
 * 出差时长单位（基础设置 unit 字段）："A" 为天。
 */
public enum TimeTypeEnum {

    DAY("A");

    private final String code;

    TimeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
