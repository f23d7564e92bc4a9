/*
 * Links each business bill type to the list entity ids for its for-others and for-self views.
 * getByBillType resolves a type by scanning the constants in declaration order and falls back to
 * ER_BILL when nothing matches.
 */
package kd.wtc.wtbs.common.enums.bill;

/**
 * 单据业务类型对应的单据列表实体（为他人 / 为本人）。快速登记（ER_BILL）没有列表界面。
 */
public enum BillTypeEntityEnum {

    OT_BILL(BillTypeEnum.OVERTIMEBILL, "wtom_overtimeapplybill", "wtom_otbillself"),
    VA_BILL(BillTypeEnum.VACATIONBILL, "wtabm_vaapply", "wtabm_vaapplyself"),
    TP_BILL(BillTypeEnum.EVECTIONBILL, "wtam_busitripbill", "wtam_busitripselfbill"),
    /**
     * This constant is also the fallback from getByBillType, so a caller that gets it back
     * receives null list entity ids.
     */
    ER_BILL(null, null, null);

    private final BillTypeEnum billType;
    private final String listEntityId;
    private final String selfListEntityId;

    BillTypeEntityEnum(BillTypeEnum billType, String listEntityId, String selfListEntityId) {
        this.billType = billType;
        this.listEntityId = listEntityId;
        this.selfListEntityId = selfListEntityId;
    }

    public String getListEntityId() {
        return listEntityId;
    }

    public String getSelfListEntityId() {
        return selfListEntityId;
    }

    public static BillTypeEntityEnum getByBillType(BillTypeEnum billType) {
        for (BillTypeEntityEnum value : values()) {
            // The null check stops ER_BILL from matching a null argument; a null or unmapped type
            // reaches the fallback below instead.
            if (value.billType != null && value.billType == billType) {
                return value;
            }
        }
        return ER_BILL;
    }
}
