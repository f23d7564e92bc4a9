/*
 * Plain constants naming which attachment rule a bill broke; they carry no message text.
 */
package kd.wtc.wtbs.common.enums.bill;

/**
 * 单据附件校验失败的原因：必须上传、超出容量、超出个数。
 */
public enum BillAttachmentErrorEnum {
    NEED_ERROR,
    CAPACITY_ERROR,
    NUM_ERROR
}
