/*
 * Five constants naming who applies for whom; they carry no data.
 */
package kd.wtc.wtbs.common.bill;

/**
 * 单据申请方式细分（当前人与申请人、单据人员的关系）：我为自己、我为他人、他人为我、他人为其本人、他人为他人。
 */
public enum BillApplyTypePlusEnum {
    ME_FOR_SELF,
    ME_FOR_OTHER,
    OTHER_FOR_ME,
    OTHER_FOR_HERSELF,
    OTHER_FOR_OTHER
}
