/*
 * Four unit constants, each carrying a one-letter code read through getCode; no lookup maps a code
 * back to a constant.
 */
package kd.wtc.wtbs.common.enums.bill;

/**
 * 基础设置中提前/追溯控制的单位：自然日、考勤期间、工作日、月。编码为本模块自定。
 */
public enum BaseSetUnitTypeEnum {

    DAY("A"),
    PERIOD("B"),
    WEEKDAY("C"),
    MONTH("D");

    private final String code;

    BaseSetUnitTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
