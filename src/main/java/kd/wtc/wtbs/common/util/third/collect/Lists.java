/*
 * Factories for ArrayList and LinkedList, plus partition, which splits a list into consecutive
 * views of a fixed size.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * List 工厂方法（Guava 风格）。
 */
public final class Lists {

    private Lists() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        // Sized to the element count, so the list never grows while the elements are added.
        ArrayList<E> list = new ArrayList<>(elements.length);
        Collections.addAll(list, elements);
        return list;
    }

    public static <E> ArrayList<E> newArrayList(Iterable<? extends E> elements) {
        if (elements instanceof Collection) {
            // A Collection is copied in one step, and any other iterable is walked element by
            // element.
            return new ArrayList<>((Collection<? extends E>) elements);
        }
        ArrayList<E> list = new ArrayList<>();
        for (Iterator<? extends E> it = elements.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int initialCapacity) {
        return new ArrayList<>(initialCapacity);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int estimatedSize) {
        // A negative estimate becomes 0 instead of making the ArrayList constructor throw.
        return new ArrayList<>(Math.max(estimatedSize, 0));
    }

    public static <E> LinkedList<E> newLinkedList() {
        return new LinkedList<>();
    }

    /** 按大小切成连续的子列表，最后一段可能较短。 */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        // Unlike WTCBatchHandleUtils, a size of zero or less is rejected here.
        if (size <= 0) {
            throw new IllegalArgumentException("size must be positive");
        }
        List<List<T>> result = new ArrayList<>();
        for (int from = 0; from < list.size(); from += size) {
            // Each part is a subList view of the input, so changing the input's size breaks the
            // parts. For example, 5 items with size 2 give [0,2), [2,4) and [4,5).
            result.add(list.subList(from, Math.min(from + size, list.size())));
        }
        return result;
    }
}
