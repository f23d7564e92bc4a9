/*
 * Three constants without data; only their names and declared order tell them apart.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 单据相对当前考勤期间的申请类别：提前申请、补申请、当期申请。
 */
public enum ApplyBillTypeEnum {
    ADVANCE_APPLY,
    SUPPLEMENT,
    CURRENT_APPLY
}
