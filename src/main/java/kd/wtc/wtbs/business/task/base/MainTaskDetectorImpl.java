/*
 * Answers status questions about a main task by reading it through the injected repository and
 * asking the platform's living-service utility whether the recorded executor instance is alive.
 * The existence, end and stop checks load the main task record, while the liveness and progress
 * checks load its effective run log. A missing main task counts as ended and stopped. A missing
 * run log counts as not alive with progress 0.
 */
package kd.wtc.wtbs.business.task.base;

import kd.bos.monitor.service.LivingServiceUtils;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class MainTaskDetectorImpl implements MainTaskDetector {

    /**
     * Set by the constructor and read by every check. No result is cached, so each call reads
     * current data.
     */
    TaskRepository taskRepository;

    public MainTaskDetectorImpl(TaskRepository taskRepository) {
        this.taskRepository = taskRepository;
    }

    @Override
    public boolean existSameTask(long bizTaskId, String category) {
        return this.taskRepository.loadMT(bizTaskId, category) != null;
    }

    @Override
    public boolean isExecutorAlive(long mainTaskId) {
        // Liveness comes from the executor recorded on the effective run log, not from the main
        // task itself.
        MainTaskRunLog mtrl = this.taskRepository.loadEffectiveMTRL(mainTaskId);
        if (mtrl == null) {
            return false;
        }
        String executorId = mtrl.getExecutorId();
        return LivingServiceUtils.isInstanceAlive(executorId);
    }

    @Override
    public boolean isExecutorAlive(MainTaskRunLog mtrl) {
        if (mtrl == null) {
            return false;
        }
        String executorId = mtrl.getExecutorId();
        return LivingServiceUtils.isInstanceAlive(executorId);
    }

    @Override
    public boolean isEnd(long mainTaskId) {
        MainTask mainTask = this.taskRepository.loadMT(mainTaskId);
        if (mainTask == null) {
            // 找不到，认为是【终结】状态
            return true;
        }
        WTCTaskStatus taskStatus = mainTask.getTaskStatus();
        // Failed outcomes such as ALL_ERROR also count as ended, so ended does not mean
        // successful.
        return taskStatus == WTCTaskStatus.ALL_FINISHED || taskStatus == WTCTaskStatus.PARTIALLY_FINISHED
                || taskStatus == WTCTaskStatus.ALL_ERROR || taskStatus == WTCTaskStatus.TERMINATED;
    }

    @Override
    public boolean isStop(long mainTaskId) {
        MainTask mainTask = this.taskRepository.loadMT(mainTaskId);
        if (mainTask == null) {
            return true;
        }
        WTCTaskStatus taskStatus = mainTask.getTaskStatus();
        // Unlike isEnd, a finished task is not stopped: only TERMINATING or TERMINATED qualify.
        return taskStatus == WTCTaskStatus.TERMINATING || taskStatus == WTCTaskStatus.TERMINATED;
    }

    @Override
    public boolean isTerminated(long mainTaskId) {
        WTCTaskStatus wtcTaskStatus = this.taskRepository.loadMTStatus(mainTaskId);
        // Stricter than isStop: TERMINATING alone returns false here.
        return WTCTaskStatus.TERMINATED == wtcTaskStatus;
    }

    @Override
    public int getProgress(long mainTaskId) {
        MainTaskRunLog mtRL = this.taskRepository.loadEffectiveMTRL(mainTaskId);
        return mtRL == null ? 0 : mtRL.getProgress();
    }
}
