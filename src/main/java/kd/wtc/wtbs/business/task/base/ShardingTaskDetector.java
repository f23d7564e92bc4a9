package kd.wtc.wtbs.business.task.base;

public interface ShardingTaskDetector {
    /**
     * 判断筛子任务的执行器是否被提交到对应的实例了
     *
     * @param stRunLog 筛子任务跑批历史
     * @return 提交到了？
     */
    boolean isArriveExecutor(ShardingTaskRunLog stRunLog);

    /**
     * 该子任务的状态是【结束】态吗？
     *
     * @param shardingTaskId 子任务ID
     * @return true 该子任务的状态是【结束】态，false 否
     */
    boolean isEnd(long shardingTaskId);

    /**
     * 该子任务的状态是【结束】态吗？
     *
     * @param shardingTask 子任务对象
     * @return true 该子任务的状态是【结束】态，false 否
     */
    boolean isEnd(ShardingTask shardingTask);

    /**
     * 执行器是否存活？
     *
     * @param stRunLog 筛子任务跑批历史
     * @return 存活？
     */
    boolean isExecutorAlive(ShardingTaskRunLog stRunLog);

    /***
     * 子任务"崩溃"了，判断（a）执行器不存活，（b）子任务没结束
     * @param stRunLog 子任务运行流水记录
     * @return true 崩溃了，false 没
     */
    boolean isCrash(ShardingTaskRunLog stRunLog);
}
