/*
 * Forwards progress and error reports to the TaskRepository: a run log goes to
 * updateSTRLForProgress and an exception log to saveSTEL, with no checks or changes in between.
 */
package kd.wtc.wtbs.business.task.base;

public class ShardingTaskProgressReporterImpl implements ShardingTaskProgressReporter {

    TaskRepository taskRepository;

    public ShardingTaskProgressReporterImpl(TaskRepository taskRepository) {
        this.taskRepository = taskRepository;
    }

    @Override
    public void reportProgress(ShardingTaskRunLog stRunLog) {
        this.taskRepository.updateSTRLForProgress(stRunLog);
    }

    @Override
    public void reportError(ShardingTaskExLog stExLog) {
        this.taskRepository.saveSTEL(stExLog);
    }
}
