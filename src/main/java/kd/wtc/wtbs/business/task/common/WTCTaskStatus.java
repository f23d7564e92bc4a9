/*
 * Lists task lifecycle statuses, each pairing a stored code string with a multi-language
 * description. from maps a code back to its constant, and three predicates group the constants.
 * The state-transfer code uses isEnd to decide when to stamp an end date and elapsed time.
 */
package kd.wtc.wtbs.business.task.common;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum WTCTaskStatus {
    /**
     * 新建
     */
    NEW("NEW", new MultiLangEnumBridge("新建", "WTCTaskStatus_0", "wtc-wtbs-business")),
    /**
     * 运行中
     */
    RUNNING("RUNNING", new MultiLangEnumBridge("运行中", "WTCTaskStatus_3", "wtc-wtbs-business")),
    /**
     * 已完成
     */
    ALL_FINISHED("ALL_FINISHED", new MultiLangEnumBridge("已完成", "WTCTaskStatus_4", "wtc-wtbs-business")),
    /**
     * 部分完成
     */
    PARTIALLY_FINISHED("PARTIALLY_FINISHED", new MultiLangEnumBridge("部分完成", "WTCTaskStatus_5", "wtc-wtbs-business")),
    /**
     * 全部出错
     */
    ALL_ERROR("ALL_ERROR", new MultiLangEnumBridge("全部出错", "WTCTaskStatus_6", "wtc-wtbs-business")),
    /**
     * 终止中
     */
    TERMINATING("TERMINATING", new MultiLangEnumBridge("终止中", "WTCTaskStatus_7", "wtc-wtbs-business")),
    /**
     * 已终止
     */
    TERMINATED("TERMINATED", new MultiLangEnumBridge("已终止", "WTCTaskStatus_8", "wtc-wtbs-business")),

    ;

    public final String code;
    public final MultiLangEnumBridge desc;

    private WTCTaskStatus(String code, MultiLangEnumBridge desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    /**
     * The text comes from loadKDString when called, not when the constant is created.
     */
    public String getDesc() {
        return desc.loadKDString();
    }

    /**
     * Linear search with a case-sensitive exact match on code. An unknown code, or null (since
     * equals(null) is false), throws IllegalArgumentException.
     */
    public static WTCTaskStatus from(String code) {
        WTCTaskStatus[] statusEnumArr = WTCTaskStatus.values();
        for (WTCTaskStatus statusEnum : statusEnumArr) {
            if (statusEnum.code.equals(code)) {
                return statusEnum;
            }
        }
        throw new IllegalArgumentException("Argument:code can not be " + code);
    }

    /**
     * Only NEW is runnable.
     */
    public boolean isRunnable() {
        return this == NEW;
    }

    /**
     * The four final states. NEW, RUNNING and TERMINATING are not end states.
     */
    public boolean isEnd() {
        return this == ALL_FINISHED
                || this == PARTIALLY_FINISHED
                || this == ALL_ERROR
                || this == TERMINATED;

    }

    /**
     * TERMINATING counts as terminate even though it is not an end state, while TERMINATED is
     * both.
     */
    public boolean isTerminate() {
        return this == TERMINATING
                || this == TERMINATED;

    }
}
