/*
 * Creates distributed lock handles keyed by task id. The save-task variant adds the category, so
 * id 5 in category c gives "WTCInstrumentedMainTask-c-5", which differs from the plain main-task
 * key "WTCInstrumentedMainTask-5".
 */
package kd.wtc.wtbs.business.task.base;

import kd.bos.dlock.DLock;

public final class WTCTaskLockUtils {
    public static DLock getShardingTaskLock(long shardingTaskId) {
        return DLock.create("WTCShardingAbleTask-" + shardingTaskId, "WTCShardingAbleTaskLock");
    }

    public static DLock getMainTaskLock(long mainTaskId) {
        return DLock.create("WTCInstrumentedMainTask-" + mainTaskId, "WTCInstrumentedMainTaskLockForTask");
    }

    /**
     * Including the category keeps the same bizTaskId in different categories from contending for
     * one lock.
     */
    public static DLock getMainTaskLock4SaveTask(long bizTaskId, String category) {
        String format = String.format("WTCInstrumentedMainTask-%s-%s", category, bizTaskId);
        return DLock.create(format, "WTCInstrumentedMainTaskLockForTask");
    }
}
