/*
 * Reads a list element by index without throwing for a null list or an index outside the list.
 */
package kd.wtc.wtbs.common.util;

import java.util.List;
import java.util.Optional;

/**
 * 按下标安全取元素。
 */
public final class WTCCollectionIndexUtil {

    private WTCCollectionIndexUtil() {
    }

    public static <T> Optional<T> getEleFromList(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return Optional.empty();
        }
        // A null element also gives an empty Optional, so callers cannot tell it apart from a
        // missing index.
        return Optional.ofNullable(list.get(index));
    }
}
