/*
 * Creates platform distributed locks by key and acquires them with a bounded number of timed
 * attempts. Callers get a lock from getLock and then pass it to tryLock.
 */
package kd.wtc.wtbs.common.util;

import kd.bos.dlock.DLock;

/**
 * 分布式锁：按键取锁，按次数重试加锁。
 */
public final class DistributeLockUtils {

    private DistributeLockUtils() {
    }

    public static DLock getLock(String key, String description) {
        return DLock.create(key, description);
    }

    /** 最多尝试 retryTimes 次（至少一次），每次等待 timeoutMillis 毫秒。 */
    public static boolean tryLock(DLock lock, int retryTimes, long timeoutMillis) {
        // A retry count of zero or less still gives one attempt. For example, retryTimes 3 with
        // 500 ms can wait up to about 1.5 s before returning false.
        int attempts = Math.max(retryTimes, 1);
        for (int i = 0; i < attempts; i++) {
            if (lock.tryLock(timeoutMillis)) {
                return true;
            }
        }
        return false;
    }
}
