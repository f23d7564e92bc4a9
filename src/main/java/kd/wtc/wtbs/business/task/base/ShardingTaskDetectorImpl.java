/*
 * Decides whether a sharding task has crashed by combining its stored status, loaded through the
 * TaskRepository, with whether the executor named in its run log is still alive according to
 * LivingServiceUtils.
 */
package kd.wtc.wtbs.business.task.base;

import kd.bos.monitor.service.LivingServiceUtils;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class ShardingTaskDetectorImpl implements ShardingTaskDetector {
    TaskRepository taskRepository;

    public ShardingTaskDetectorImpl(TaskRepository taskRepository) {
        this.taskRepository = taskRepository;
    }

    @Override
    public boolean isArriveExecutor(ShardingTaskRunLog stRunLog) {
        return WTCStringUtils.isNotEmpty(stRunLog.getExecutorId());
    }

    @Override
    public boolean isEnd(long shardingTaskId) {
        ShardingTask shardingTask = this.taskRepository.loadST(shardingTaskId);
        return this.isEnd(shardingTask);
    }

    /**
     * Ended means FINISHED, TERMINATED or ERROR; any other status, including null, means still
     * running.
     */
    @Override
    public boolean isEnd(ShardingTask shardingTask) {
        WTCSubTaskStatus status = shardingTask.getSubTaskStatus();
        return status == WTCSubTaskStatus.FINISHED || status == WTCSubTaskStatus.TERMINATED
                || status == WTCSubTaskStatus.ERROR;
    }

    @Override
    public boolean isExecutorAlive(ShardingTaskRunLog stRunLog) {
        if (!this.isArriveExecutor(stRunLog)) {
            // 子任务还没到执行器，认为是存活
            return true;
        }
        String instanceId = stRunLog.getExecutorId();
        return LivingServiceUtils.isInstanceAlive(instanceId);
    }

    /**
     * Crash means not ended and executor not alive; a log with no executor id counts as alive, so
     * it is never a crash, yet the repository load in isEnd still runs.
     */
    @Override
    public boolean isCrash(ShardingTaskRunLog stRunLog) {
        boolean executorAlive = this.isExecutorAlive(stRunLog);
        boolean end = this.isEnd(stRunLog.getShardingTaskId());
        return !end && !executorAlive;
    }
}
