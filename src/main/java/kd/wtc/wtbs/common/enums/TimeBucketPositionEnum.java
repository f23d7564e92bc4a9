/*
 * One constant carrying the code nonplantime, the same string ShiftTimeBucketPropertyEnum uses.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 时段所处位置。编码为本模块自定。
 */
public enum TimeBucketPositionEnum {

    NON_PLAN_TIME("nonplantime");

    private final String code;

    TimeBucketPositionEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
