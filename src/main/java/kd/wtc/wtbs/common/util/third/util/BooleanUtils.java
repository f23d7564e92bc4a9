package kd.wtc.wtbs.common.util.third.util;

/**
 * Boolean 工具（commons-lang 风格）。
 */
public final class BooleanUtils {

    private BooleanUtils() {
    }

    /** 不是 Boolean.TRUE（false 或 null）。 */
    public static boolean isNotTrue(Boolean bool) {
        return !Boolean.TRUE.equals(bool);
    }
}
