/*
 * Checks whether a number lies in a range whose two ends can each be included or left out, and
 * gives back a message when it does not. An empty string means the value passed or was null.
 */
package kd.wtc.wtbs.business.util;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public class WtcNumericalUtil {

    /**
     * 判断数值是否在某个区间之间
     */
    public static String verifyIllegalNum(BigDecimal min, BigDecimal max, boolean containMin, boolean containMax, BigDecimal verifyVal, String pre) {
        if (verifyVal == null) {
            return "";
        }
        // Both bounds must be set once a value is given, or KDBizException is thrown.
        if (min == null || max == null) {
            throw new KDBizException(ResManager.loadKDString("数值校验的最大与最小不能为空。", "WTCFormUtils_0", "wtc-wtbs-business"));
        }
        // The range is written in interval notation: '[' or ']' for an included end, '(' or ')'
        // for a left-out one.
        StringBuilder tip = new StringBuilder(ResManager.loadKDString("超出数值范围", "WTCFormUtils_1", "wtc-wtbs-business"));
        if (containMin) {
            tip.append('[');
        } else {
            tip.append('(');
        }
        tip.append(min).append(',');
        tip.append(max);
        if (containMax) {
            tip.append(']');
        } else {
            tip.append(')');
        }
        // For min 0, max 10, containMin true, containMax false and value 10, the max test fails,
        // giving pre plus "超出数值范围[0,10)".
        boolean pass = verifyVal.compareTo(min) >= 0 && verifyVal.compareTo(max) <= 0
                && (containMin || verifyVal.compareTo(min) != 0)
                && (containMax || verifyVal.compareTo(max) != 0);
        if (!pass) {
            return pre + tip;
        }
        return "";
    }
}
