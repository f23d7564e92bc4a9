/*
 * Maps each apply mode to the string code stored in the bill's apply-type radio field.
 */
package kd.wtc.wtbs.common.enums.bill;

/**
 * 单据申请方式（单据字段 applytyperadio）：为本人、为他人、批量。
 */
public enum BillApplyTypeEnum {

    SELF("0"),
    OTHER("1"),
    BATCH("2");

    /**
     * The codes run "0", "1", "2" in declaration order.
     */
    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
