/*
 * Maps each bill kind to the header field names a generic bill query reads, and links three of the
 * kinds to UnifyBillEnum. getWithUnifyBillEnum is the only lookup; it scans the constants and
 * compares the linked enum by identity.
 */
package kd.wtc.wtbs.common.bill;

import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;

/**
 * 单据通用查询的单据种类（补签、出差、加班、休假）及其表头字段：是否变更、是否作废、是否新单、开始/结束日期。
 * 空串表示该单据没有这个字段。
 */
public enum BillQueryEnum {

    /**
     * AD has no UnifyBillEnum link, so getWithUnifyBillEnum never returns it. Its only date field
     * is signdate, used as the start date, and it has no end date.
     */
    AD(null, "", "", "", "signdate", ""),
    TP(UnifyBillEnum.TP, "ischange", "isnottrip", "isnewbill", "startdate", "enddate"),
    OT(UnifyBillEnum.OT, "ischange", "", "", "startdate", "enddate"),
    // 休假单的新单标记与其他单据相反（字段名为本模块自定）
    VA(UnifyBillEnum.VA, "ischange", "isnotleave", "isoldbill", "startdate", "enddate");

    private final UnifyBillEnum unifyBillEnum;
    private final String isChange;
    private final String isNotTrip;
    private final String isNewBill;
    private final String sDate;
    private final String eDate;

    BillQueryEnum(UnifyBillEnum unifyBillEnum, String isChange, String isNotTrip, String isNewBill, String sDate,
                  String eDate) {
        this.unifyBillEnum = unifyBillEnum;
        this.isChange = isChange;
        this.isNotTrip = isNotTrip;
        this.isNewBill = isNewBill;
        this.sDate = sDate;
        this.eDate = eDate;
    }

    public String getIsChange() {
        return isChange;
    }

    public String getIsNotTrip() {
        return isNotTrip;
    }

    public String getIsNewBill() {
        return isNewBill;
    }

    public String getsDate() {
        return sDate;
    }

    public String geteDate() {
        return eDate;
    }

    /**
     * A null argument returns null before the scan, which also keeps AD's null link from matching.
     * An unmatched value yields null too, so callers must check. Example: UnifyBillEnum.OT gives
     * OT.
     */
    public static BillQueryEnum getWithUnifyBillEnum(UnifyBillEnum unifyBillEnum) {
        if (unifyBillEnum == null) {
            return null;
        }
        for (BillQueryEnum value : values()) {
            if (value.unifyBillEnum == unifyBillEnum) {
                return value;
            }
        }
        return null;
    }
}
