/*
 * Holds only the three constant names, with no fields or lookup methods of their own.
 */
package kd.wtc.wtbs.common.enums.bill;

/**
 * 提前/追溯控制在基础设置上的三个字段：是否控制、单位、偏移量。
 */
public enum BillAdvanceAfterFieldEnum {
    CTRL,
    UNIT,
    OFFSET
}
