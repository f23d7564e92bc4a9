package kd.wtc.wtbs.business.task.base;

public interface ShardingTaskProgressReporter {

    // 进度最大值
    static final int MAX_PROGRESS = 100;
    /**
     * 上报子任务的进度消息
     *
     * @param stRunLog 子任务请求的筛子进度参数
     */
    void reportProgress(ShardingTaskRunLog stRunLog);

    /***
     * 子任务执行器汇报筛子任务异常
     *
     * @param stExLog 子任务异常参数
     */
    void reportError(ShardingTaskExLog stExLog);
}
