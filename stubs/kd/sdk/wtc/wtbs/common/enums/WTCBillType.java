// Stand-in for the platform class kd.sdk.wtc.wtbs.common.enums.WTCBillType: the kinds of attendance bill.
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCBillType {
    /** Business trip. */
    BU,
    /** Vacation. */
    VA,
    /** Overtime. */
    OT,
    /** Supplementary sign card. */
    SU,
    /** Shift swap. */
    SW
}
