/*
 * Three constants without data, told apart only by name and order.
 */
package kd.wtc.wtbs.common.enums.bill;

/**
 * 单据的提前申请、追溯申请、最大提前申请三类控制。
 */
public enum BillAdvanceAfterEnum {
    ADVANCE,
    AFTER,
    MAX_ADVANCE
}
