/*
 * Plain constants telling by which route a bill entered the system.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

/**
 * 单据来源：导入、开放接口、批量申请。
 */
public enum BillSourceTypeEnum {
    IMPORT,
    OPENAPI,
    BATCH
}
