/*
 * One constant carrying the code nonplantime, the same string TimeBucketPositionEnum uses.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 班次时段属性。编码为本模块自定。
 */
public enum ShiftTimeBucketPropertyEnum {

    NON_PLAN_TIME("nonplantime");

    private final String code;

    ShiftTimeBucketPropertyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
