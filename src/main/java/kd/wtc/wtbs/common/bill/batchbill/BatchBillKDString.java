/*
 * Loads localized message texts for batch bill screens from the wtc-wtbs-common resource group
 * through ResManager.loadKDString, each under a fixed resource key. Methods that take arguments
 * pass them to loadKDString to fill the {0} and {1} placeholders, while repeatHisBatch returns its
 * pattern unfilled.
 */
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量单据的多语言提示文本。
 */
public final class BatchBillKDString {

    /**
     * Resource group shared by every key in this class; changing it moves all lookups to another
     * group.
     */
    private static final String SYSTEM_TYPE = "wtc-wtbs-common";

    private BatchBillKDString() {
    }

    public static String batchVa() {
        return ResManager.loadKDString("批量休假", "BatchBillKDString_0", SYSTEM_TYPE);
    }

    public static String batchVaChange() {
        return ResManager.loadKDString("批量休假变更", "BatchBillKDString_1", SYSTEM_TYPE);
    }

    /**
     * Example: counts 3 and 1 fill 3 into {0} and 1 into {1} of the loaded pattern.
     */
    public static String checkResultTip(int successCount, int errorCount) {
        return ResManager.loadKDString("校验完成：{0}条成功，{1}条失败。", "BatchBillKDString_2", SYSTEM_TYPE,
                successCount, errorCount);
    }

    public static String notInLimit(String typeName) {
        return ResManager.loadKDString("{0}不在人员的类型限定范围内。", "BatchBillKDString_3", SYSTEM_TYPE, typeName);
    }

    public static String noHaveType(String typeName) {
        return ResManager.loadKDString("人员在申请日期内没有{0}类型。", "BatchBillKDString_4", SYSTEM_TYPE, typeName);
    }

    public static String notInAdminOrg() {
        return ResManager.loadKDString("人员在申请日期内不属于所选行政组织。", "BatchBillKDString_5", SYSTEM_TYPE);
    }

    public static String notAllowSpanAdminOrg() {
        return ResManager.loadKDString("申请时段不允许跨行政组织。", "BatchBillKDString_6", SYSTEM_TYPE);
    }

    /**
     * MessageFormat 格式：{0} 为单据名称，{1} 为单据编号。
     */
    public static String repeatHisBatch() {
        return ResManager.loadKDString("与现有{0}单{1}时段重叠，无法批量申请该时段。", "BatchBillKDString_7", SYSTEM_TYPE);
    }
}
