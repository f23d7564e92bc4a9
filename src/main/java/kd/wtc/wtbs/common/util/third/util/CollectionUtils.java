/*
 * Treats both null and an empty collection as empty.
 */
package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;

/**
 * 集合工具（commons-collections 风格）。
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }
}
