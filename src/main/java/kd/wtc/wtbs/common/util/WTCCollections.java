/*
 * Emptiness checks for collections and maps that treat null as empty, plus list factories and a
 * copy of a clamped list range.
 */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 集合工具。
 */
public final class WTCCollections {

    private WTCCollections() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static <T> List<T> modifiableList() {
        return new ArrayList<>();
    }

    /**
     * Wraps rather than copies, so later changes to the source list show through the read-only
     * view. A null list becomes an immutable empty list.
     */
    public static <T> List<T> unmodifiableList(List<? extends T> list) {
        return list == null ? Collections.<T>emptyList() : Collections.unmodifiableList(list);
    }

    /** 安全截取：下标越界时收缩到列表范围内，返回新列表。 */
    public static <T> List<T> subList(List<T> list, int fromIndex, int toIndex) {
        if (list == null) {
            return new ArrayList<>();
        }
        // Both bounds are clamped to 0..size, and to is kept at least from. For example, size 5
        // with (-2, 9) copies 0..5, and (4, 2) gives an empty list.
        int from = Math.max(0, Math.min(fromIndex, list.size()));
        int to = Math.max(from, Math.min(toIndex, list.size()));
        // The result is a new ArrayList, so later changes to it or to the source do not affect the
        // other.
        return new ArrayList<>(list.subList(from, to));
    }
}
