/*
 * Gives each attendance bill type a localised display name and the bill type id used in
 * frozen-data parameters. The name is resolved through MultiLangEnumBridge when it is read, not
 * when the constant is created.
 */
package kd.wtc.wtbs.common.enums.bill;

import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.BillTypeConstants;

/**
 * 考勤单据的业务类型，带单据名称与冻结参数中的单据类型id。
 */
public enum BillTypeEnum {

    // 加班单的冻结单据类型id为本模块自定
    OVERTIMEBILL(new MultiLangEnumBridge("加班", "BillTypeEnum_0", "wtc-wtbs-common"), 100401L),
    /**
     * The vacation and travel ids come from BillTypeConstants, while the overtime id above is a
     * literal.
     */
    VACATIONBILL(new MultiLangEnumBridge("休假", "BillTypeEnum_1", "wtc-wtbs-common"), BillTypeConstants.VOCATION_ID),
    EVECTIONBILL(new MultiLangEnumBridge("出差", "BillTypeEnum_2", "wtc-wtbs-common"), BillTypeConstants.TRAVEL_ID);

    private final MultiLangEnumBridge billName;
    private final long frozenBillTypeId;

    BillTypeEnum(MultiLangEnumBridge billName, long frozenBillTypeId) {
        this.billName = billName;
        this.frozenBillTypeId = frozenBillTypeId;
    }

    public String getBillName() {
        // Loads the text in the current language on every call rather than caching it.
        return billName.loadKDString();
    }

    public long getFrozenBillTypeId() {
        return frozenBillTypeId;
    }
}
