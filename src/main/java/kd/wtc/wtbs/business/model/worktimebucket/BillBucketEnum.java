/*
 * Defines the two kinds of bill a time bucket can come from, overtime and leave, each pairing a
 * short code with a multi-language display name.
 */
package kd.wtc.wtbs.business.model.worktimebucket;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 单据类型
 */
public enum BillBucketEnum {

    OT("ot",new MultiLangEnumBridge("加班单","OtRepeatedEnum_0","wtc-wtbs-business")),
    VA("va",new MultiLangEnumBridge("休假单","OtRepeatedEnum_1","wtc-wtbs-business")),
    ;

    private final String code;

    private final MultiLangEnumBridge bridge;

    /**
     * Returns the lowercase code given to the constant, e.g. OT gives "ot", which differs from
     * name() giving "OT".
     */
    public String getCode() {
        return code;
    }

    /**
     * The text is loaded through the bridge on each call rather than stored as a string in the
     * enum.
     */
    public String getDescription(){
        return bridge.loadKDString();
    }

    BillBucketEnum(String code,MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }
}
