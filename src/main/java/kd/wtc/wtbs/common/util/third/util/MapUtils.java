/*
 * Null-tolerant emptiness check for maps, in which null counts as empty.
 */
package kd.wtc.wtbs.common.util.third.util;

import java.util.Map;

/**
 * Map 工具（commons-collections 风格）。
 */
public final class MapUtils {

    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
