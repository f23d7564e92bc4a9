/*
 * Defines the five detail states of a bill-apply task, each pairing a stored code string from "0"
 * to "4" with a multi-language label built from a default text, a resource key and a project name.
 */
package kd.wtc.wtbs.business.caltask.common.billapply;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 单据任务明细状态
 */
public enum BillApplyTaskDetailStatus {

    RUNNING("0", new MultiLangEnumBridge("运行中", "BillApplyTaskDetailStatus_0", "wtc-wtbs-business")),
    SUCCESS("1", new MultiLangEnumBridge("全部成功", "BillApplyTaskDetailStatus_1", "wtc-wtbs-business")),
    FAIL("2", new MultiLangEnumBridge("全部失败", "BillApplyTaskDetailStatus_2", "wtc-wtbs-business")),
    PART_FAIL("3", new MultiLangEnumBridge("部分失败", "BillApplyTaskDetailStatus_3", "wtc-wtbs-business")),
    NOTRUN("4", new MultiLangEnumBridge( "未执行", "BillApplyTaskDetailStatus_4", "wtc-wtbs-business"));
    /**
     * Code string stored for the state; the five codes are distinct, so each maps back to exactly
     * one constant.
     */
    public final String code;

    public final MultiLangEnumBridge desc;

    BillApplyTaskDetailStatus(String code, MultiLangEnumBridge desc) {
        this.code = code;
        this.desc = desc;
    }
}
