/*
 * Loads the colon and the enumeration comma from language resources under this class's resource
 * ids. The full-width marks serve as the default text.
 */
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言标点：按当前语言取冒号、顿号。
 */
public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getColonSymbol() {
        return ResManager.loadKDString("：", "WTCSymbolMultiLanguageUtil_0", "wtc-wtbs-common");
    }

    public static String getCaesuraSymbol() {
        return ResManager.loadKDString("、", "WTCSymbolMultiLanguageUtil_1", "wtc-wtbs-common");
    }
}
