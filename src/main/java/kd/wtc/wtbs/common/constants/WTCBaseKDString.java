/*
 * Loads a localized bracket pattern from the wtc-wtbs-common resource group; callers fill in its
 * %s themselves.
 */
package kd.wtc.wtbs.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 通用的多语言文本。
 */
public final class WTCBaseKDString {

    private static final String SYSTEM_TYPE = "wtc-wtbs-common";

    private WTCBaseKDString() {
    }

    /**
     * 括号格式，%s 为括号内的内容。
     */
    public static String bracket() {
        return ResManager.loadKDString("（%s）", "WTCBaseKDString_0", SYSTEM_TYPE);
    }
}
