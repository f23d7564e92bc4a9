/*
 * Optionally caps how many sharding tasks run at once in this JVM, tracking admitted tasks in a
 * map keyed by sharding task id beside an atomic counter. System properties turn the cap on
 * (default off) and set its size (default 8); when off, tryExecute always admits and end does
 * nothing. Each task admitted by tryExecute must later call end to free its slot.
 */
package kd.wtc.wtbs.business.task.executor.center;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;

/**
 * 并行执行管理器
 *
 */
public final class WTCShardingExecutorManager {

    private static boolean ENABLE_NODE_MAX_CONCURRENT_LIMIT =
            Boolean.parseBoolean(System.getProperty("wtc.task.st.enable.max.concurrent", "false"));

    private static final int MAX_CONCURRENT =
            Integer.parseInt(System.getProperty("wtc.task.st.max.concurrent", "8"));

    private static final Map<Long, WTCShardingAbleTask> holder = new ConcurrentHashMap<>(16);
    private static final AtomicInteger state = new AtomicInteger(0);

    public static boolean tryExecute(long shardingTaskId, WTCShardingAbleTask stExecutor) {

        if(!ENABLE_NODE_MAX_CONCURRENT_LIMIT)
            return true;

        // One compare-and-set attempt with no retry: false comes back when the limit is reached or
        // another thread changed the counter first.
        int count = state.get();
        if (count < MAX_CONCURRENT) {
            int tar = count + 1;
            if (state.compareAndSet(count, tar)) {
                // Re-registering an id already held replaces its entry and gives back the slot
                // just taken, e.g. count 3 becomes 4 and then returns to 3, so each id occupies
                // one slot.
                if (holder.put(shardingTaskId, stExecutor) != null) {
                    state.getAndDecrement();
                }
                return true;
            }
        }
        return false;
    }

    public static void end(long shardingTaskId) {
        if(!ENABLE_NODE_MAX_CONCURRENT_LIMIT)
            return;

        // The counter drops only when the id was actually held, so a repeated end or an unknown id
        // cannot push it down.
        if (holder.remove(shardingTaskId) != null) {
            state.getAndDecrement();
        }
    }


}
