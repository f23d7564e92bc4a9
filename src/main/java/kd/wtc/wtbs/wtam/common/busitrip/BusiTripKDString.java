/*
 * Builds the localized validation messages for business-trip bills. Each method calls
 * ResManager.loadKDString with a fixed key from the SYSTEM_TYPE resource group and passes the
 * Chinese text as the default. The four type-based messages put typeName into the {0} placeholder,
 * while the two change-check messages take no argument.
 */
package kd.wtc.wtbs.wtam.common.busitrip;

import kd.bos.dataentity.resource.ResManager;

/**
 * 出差单校验的多语言提示文本。
 */
public final class BusiTripKDString {

    /**
     * Resource group shared by every key below; renaming it or any key breaks the lookup of
     * existing translations.
     */
    private static final String SYSTEM_TYPE = "wtc-wtbs-common";

    private BusiTripKDString() {
    }

    public static String reason(String typeName) {
        return ResManager.loadKDString("出差类型{0}要求填写出差事由。", "BusiTripKDString_0", SYSTEM_TYPE, typeName);
    }

    public static String tool(String typeName) {
        return ResManager.loadKDString("出差类型{0}要求填写交通工具。", "BusiTripKDString_1", SYSTEM_TYPE, typeName);
    }

    public static String from(String typeName) {
        return ResManager.loadKDString("出差类型{0}要求填写出发地。", "BusiTripKDString_2", SYSTEM_TYPE, typeName);
    }

    public static String to(String typeName) {
        return ResManager.loadKDString("出差类型{0}要求填写目的地。", "BusiTripKDString_3", SYSTEM_TYPE, typeName);
    }

    public static String validateIsNewBillTip() {
        return ResManager.loadKDString("原单已被变更，不能再次变更。", "BusiTripKDString_4", SYSTEM_TYPE);
    }

    public static String validateIsNoTripTip() {
        return ResManager.loadKDString("原单已作废，不能变更。", "BusiTripKDString_5", SYSTEM_TYPE);
    }
}
