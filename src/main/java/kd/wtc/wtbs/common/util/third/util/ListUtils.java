/*
 * Copies a collection minus the elements found in a second collection, comparing elements by
 * equals and hashCode.
 */
package kd.wtc.wtbs.common.util.third.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List 工具（commons-collections 风格）。
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** collection 中不在 remove 里的元素，保持顺序与重复。 */
    public static <E> List<E> removeAll(Collection<E> collection, Collection<?> remove) {
        // Copying remove into a HashSet makes each membership test constant time; a null remove
        // collection throws NullPointerException here.
        Set<Object> removeSet = new HashSet<>(remove);
        List<E> result = new ArrayList<>();
        for (E element : collection) {
            if (!removeSet.contains(element)) {
                result.add(element);
            }
        }
        return result;
    }
}
