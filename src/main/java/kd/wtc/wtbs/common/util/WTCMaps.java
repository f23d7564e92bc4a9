/*
 * Map helpers: an emptiness check that treats null as empty, and a read-only view that turns null
 * into an empty map.
 */
package kd.wtc.wtbs.common.util;

import java.util.Collections;
import java.util.Map;

/**
 * Map 工具。
 */
public final class WTCMaps {

    private WTCMaps() {
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static <K, V> Map<K, V> unmodifiableMap(Map<? extends K, ? extends V> map) {
        // This is a view, not a copy, so later changes to the source map show through it.
        return map == null ? Collections.<K, V>emptyMap() : Collections.unmodifiableMap(map);
    }
}
