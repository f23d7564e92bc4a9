/*
 * All three constants name the same field, parent, so getPARENT returns the same string whichever
 * change bill is used.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 变更单据（休假变更、出差变更、加班变更）上指向原单的字段。
 */
public enum WTCBillChangeEnum {

    VA_CHANGE("parent"),
    TP_CHANGE("parent"),
    OT_CHANGE("parent");

    private final String parent;

    WTCBillChangeEnum(String parent) {
        this.parent = parent;
    }

    public String getPARENT() {
        return parent;
    }
}
