/*
 * Single constant carrying a status code string, read through getCode.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 单据/基础资料的数据状态（status 字段）："C" 为已审核。
 */
public enum DataStatus {

    AUDIT("C");

    private final String code;

    DataStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
