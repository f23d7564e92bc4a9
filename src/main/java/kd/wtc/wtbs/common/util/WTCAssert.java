/*
 * Guards arguments by throwing IllegalArgumentException with the caller's message when a check
 * fails, and returns normally otherwise.
 */
package kd.wtc.wtbs.common.util;

/**
 * 断言：不满足时抛出 IllegalArgumentException。
 */
public final class WTCAssert {

    private WTCAssert() {
    }

    /**
     * Only null fails this check, so empty strings or empty collections pass.
     */
    public static void nonNull(Object obj, String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
