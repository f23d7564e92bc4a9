/*
 * Fixed set of calculation run states, each pairing a stable string code with a localizable
 * display label; from maps a stored code back to its constant.
 */
package kd.wtc.wtbs.business.caltask.common;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum WTCCalStatus {

    /**
     * wtc-wtbs-business:WTCCalStatus_0 = 核算成功
     * wtc-wtbs-business:WTCCalStatus_1 = 核算失败
     * wtc-wtbs-business:WTCCalStatus_2 = 部分成功
     * wtc-wtbs-business:WTCCalStatus_3 = 核算中
     * wtc-wtbs-business:WTCCalStatus_4 = 终止中
     * wtc-wtbs-business:WTCCalStatus_5 = 已终止
     * wtc-wtbs-business:WTCCalStatus_6 = 未执行
     */
    SUCCESS("SUCCESS", new MultiLangEnumBridge("核算成功", "WTCCalStatus_0", "wtc-wtbs-business")),
    ERROR("ERROR", new MultiLangEnumBridge("核算失败", "WTCCalStatus_1", "wtc-wtbs-business")),
    HALF("HALF", new MultiLangEnumBridge("部分成功", "WTCCalStatus_2", "wtc-wtbs-business")),
    RUNNING("RUNNING", new MultiLangEnumBridge("核算中", "WTCCalStatus_3", "wtc-wtbs-business")),
    TERMINATING("TERMINATING", new MultiLangEnumBridge("终止中", "WTCCalStatus_4", "wtc-wtbs-business")),
    TERMINATED("TERMINATED", new MultiLangEnumBridge("已终止", "WTCCalStatus_5", "wtc-wtbs-business")),
    NOTEXECUTE("NOTEXECUTE", new MultiLangEnumBridge("未执行", "WTCCalStatus_6", "wtc-wtbs-business")),;
    public final String code;
    /**
     * getDesc asks this bridge for text on every call rather than caching a string.
     */
    public final MultiLangEnumBridge desc;


    /**
     * Each constant's code equals its own name, so code and name() agree for every status.
     */
    WTCCalStatus(String code, MultiLangEnumBridge desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc.loadKDString();
    }

    /**
     * Linear scan with a case-sensitive equals: from("RUNNING") returns RUNNING, while
     * from("running"), an unknown code or null matches nothing and throws
     * IllegalArgumentException.
     */
    public static WTCCalStatus from(String code) {
        WTCCalStatus[] statusEnumArr = WTCCalStatus.values();
        for (WTCCalStatus statusEnum : statusEnumArr) {
            if (statusEnum.code.equals(code)) {
                return statusEnum;
            }
        }
        throw new IllegalArgumentException("Argument:code can not be " + code);
    }
}
