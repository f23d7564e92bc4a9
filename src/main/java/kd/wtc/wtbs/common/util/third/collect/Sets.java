/*
 * Factories for HashSet, sized like Maps so that a known number of elements fits without a rehash.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Set 工厂方法（Guava 风格）。
 */
public final class Sets {

    private Sets() {
    }

    public static <E> HashSet<E> newHashSet() {
        return new HashSet<>();
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        // Sized from the array length, so duplicates in elements only leave spare room.
        HashSet<E> set = newHashSetWithExpectedSize(elements.length);
        Collections.addAll(set, elements);
        return set;
    }

    public static <E> HashSet<E> newHashSet(Iterable<? extends E> elements) {
        if (elements instanceof Collection) {
            return new HashSet<>((Collection<? extends E>) elements);
        }
        HashSet<E> set = new HashSet<>();
        for (E element : elements) {
            set.add(element);
        }
        return set;
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        // Uses the same formula as Maps.capacity. For example, 2 gives 3 and 6 gives 9.
        return new HashSet<>(expectedSize < 3 ? Math.max(expectedSize, 0) + 1 : (int) (expectedSize / 0.75F + 1.0F));
    }
}
