/*
 * Maps each attendance status to the code compared against the tag's attendstatus field.
 */
package kd.wtc.wtbs.common.enums.file;

/**
 * 考勤状态（考勤标签 atttag.attendstatus 的取值）。编码为本模块自定。
 */
public enum AttStatusEnum {

    /**
     * AttFileQueryParam sets its attStatus to this constant in its constructor.
     */
    ATT_NORMAL("1"),
    ATT_STOP("2");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
