/*
 * Tracks a sub-task from creation through dispatch and running to an end state, storing each
 * status as a code equal to its constant name, with a translatable label. isEnd separates statuses
 * still in progress from final ones, and from restores a status from its stored code.
 */
package kd.wtc.wtbs.business.task.common;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * <p>
 * 子任务状态
 * </p>
 */
public enum WTCSubTaskStatus {
    /**
     * 子任务调度
     */
    NEW("NEW", new MultiLangEnumBridge("新建", "WTCSubTaskStatus_0", "wtc-wtbs-business")),
    DISPATCHED("DISPATCHED", new MultiLangEnumBridge("已下发", "WTCSubTaskStatus_1", "wtc-wtbs-business")),
    DISPATCH_FAILED("DISPATCH_FAILED", new MultiLangEnumBridge("下发失败", "WTCSubTaskStatus_2", "wtc-wtbs-business")),

    /**
     * 子任务运行
     */
    RUNNING("RUNNING", new MultiLangEnumBridge("运行中", "WTCSubTaskStatus_3", "wtc-wtbs-business")),
    FINISHED("FINISHED",new MultiLangEnumBridge("已完成", "WTCSubTaskStatus_4", "wtc-wtbs-business")),
    TERMINATED("TERMINATED",new MultiLangEnumBridge("已终止", "WTCSubTaskStatus_5", "wtc-wtbs-business")),

    /**
     * 运行异常
     */
    ERROR("ERROR",new MultiLangEnumBridge("出错", "WTCSubTaskStatus_6", "wtc-wtbs-business"));

    private final String code;
    private final MultiLangEnumBridge desc;

    WTCSubTaskStatus(String code, MultiLangEnumBridge desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * True for four of the seven statuses (DISPATCH_FAILED, FINISHED, TERMINATED and ERROR) and
     * false for NEW, DISPATCHED and RUNNING, so any new status that should count as final has to
     * be added to this check.
     */
    public boolean isEnd() {
        return this == DISPATCH_FAILED || this == FINISHED || this == TERMINATED || this == ERROR;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc.loadKDString();
    }

    /**
     * Same linear lookup as the other status enums: "RUNNING" yields RUNNING, and an unknown or
     * null code throws IllegalArgumentException.
     */
    public static WTCSubTaskStatus from(String code) {
        WTCSubTaskStatus[] statusEnumArr = WTCSubTaskStatus.values();
        for (WTCSubTaskStatus statusEnum : statusEnumArr) {
            if (statusEnum.code.equals(code)) {
                return statusEnum;
            }
        }
        throw new IllegalArgumentException("Argument:code can not be " + code);
    }
}
