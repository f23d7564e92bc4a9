// Stand-in for the platform class kd.bos.id.IDService: hands out unique, increasing long ids from one in-JVM counter.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class IDService {

    private static final IDService INSTANCE = new IDService();

    // far above the small ids a host part may preset, so the two never meet
    private final AtomicLong next = new AtomicLong(1_000_000_000_000_000L);

    public static IDService get() {
        return INSTANCE;
    }

    /**
     * Starts from the same value in every JVM, so ids repeat across restarts, unlike the
     * platform's ids, which stay unique.
     */
    public long genLongId() {
        return next.incrementAndGet();
    }

    public long[] genLongIds(int count) {
        long last = next.addAndGet(count);
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = last - count + 1 + i;
        }
        return ids;
    }
}
