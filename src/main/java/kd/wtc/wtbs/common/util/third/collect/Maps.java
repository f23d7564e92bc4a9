/*
 * Factories for the common Map types. The expected-size variants size the table so that the given
 * number of entries fits under the default 0.75 load factor without a rehash.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Map 工厂方法（Guava 风格）。
 */
public final class Maps {

    private Maps() {
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static <K, V> HashMap<K, V> newHashMap(Map<? extends K, ? extends V> map) {
        return new HashMap<>(map);
    }

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        return new HashMap<>(capacity(expectedSize));
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMapWithExpectedSize(int expectedSize) {
        return new LinkedHashMap<>(capacity(expectedSize));
    }

    public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
        return new ConcurrentHashMap<>();
    }

    public static <K extends Enum<K>, V> EnumMap<K, V> newEnumMap(Class<K> type) {
        return new EnumMap<>(type);
    }

    public static <K extends Comparable, V> TreeMap<K, V> newTreeMap() {
        return new TreeMap<>();
    }

    private static int capacity(int expectedSize) {
        // Small sizes get size plus one, and a negative size is treated as 0.
        if (expectedSize < 3) {
            return Math.max(expectedSize, 0) + 1;
        }
        // For example, 12 expected entries give 12 / 0.75 + 1 = 17. HashMap rounds that up to a
        // table of 32, whose threshold of 24 holds 12 entries.
        return (int) (expectedSize / 0.75F + 1.0F);
    }
}
