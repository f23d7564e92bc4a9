/*
 * Splits a list into consecutive slices and calls the handler once per slice, passing the same
 * param to every call.
 */
package kd.wtc.wtbs.common.util;

import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

/**
 * 分批处理：把源列表按批大小切开，逐批处理并把结果加入 result。
 */
public final class WTCBatchHandleUtils {

    private WTCBatchHandleUtils() {
    }

    public static <T, P, R> void batchHandleCollection(Collection<R> result, List<T> source, int batchSize, P param,
                                                       BiFunction<List<T>, P, ? extends Collection<? extends R>> handler) {
        if (source == null || source.isEmpty()) {
            return;
        }
        // A batch size of zero or less is treated as one. For example, 7 items with size 3 give
        // slices [0,3), [3,6) and [6,7), so the handler is called three times.
        int size = Math.max(batchSize, 1);
        for (int from = 0; from < source.size(); from += size) {
            // Each slice is a subList view of source, so the handler must not change source's size
            // during the call.
            List<T> batch = source.subList(from, Math.min(from + size, source.size()));
            Collection<? extends R> part = handler.apply(batch, param);
            // A null return from the handler adds nothing instead of failing.
            if (part != null) {
                result.addAll(part);
            }
        }
    }
}
