package kd.wtc.wtbs.business.task.base;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public interface MainTaskLifeCycleCallBack {



    ThreadLocal<Map<String, Object>> reqParamsHolder = ThreadLocal.withInitial(() -> null);

    /**
     * 主任务、子任务监控配置项
     *
     * @return taskMonitorConfig
     */
    default TaskMonitorConfig getTaskMonitorConfig() {
        return null;
    }

    /**
     * 在主任务启动前执行
     *
     * @return 任务监控配置 Maybe null
     */
    default TaskMonitorConfig beforeMainTaskBoot() {
        return null;
    }

    /**
     * 取用业务参数
     *
     * @return taskReqStr 解析后的 Map对象
     */
    default Map<String, Object> takeReqParams() {
        return reqParamsHolder.get();
    }

    /**
     * 当主任务跑批成功的时候，会回调该方法。
     *
     * @param mainTask 主任务对象
     */
    default void onMainTaskBootSuccess(MainTask mainTask) {
    }

    /**
     * 当主任务跑批成功的时候，会回调该方法。
     *
     * @param mainTask 主任务对象
     * @param restart  是否为重启提交
     */
    default void onMainTaskBootSuccess(MainTask mainTask, boolean restart) {
        this.onMainTaskBootSuccess(mainTask);
    }

    /**
     * 当主任务的所有筛子任务都被分发的时候，这里进行回调
     *
     * @param taskId 主任务ID
     */
    default void onAllShardingTaskDispatched(long taskId) {
    }

    /**
     * 当子任务上报异常的时候，这里进行回调
     *
     * @param taskId         主任务ID
     * @param shardingTaskId 子任务ID
     * @param dispatchEx     异常提示
     */
    default void onShardingTaskReportEx(long taskId, long shardingTaskId, String dispatchEx) {
    }

    /***
     * 当子任务的进程崩溃了就会回调这里
     * @param taskId 主任务ID
     * @param shardingTaskId 子任务ID
     */
    default void onShardingTaskCrash(long taskId, long shardingTaskId) {
    }

    /***
     * 当子任务的业务状态结束的时候，会回调该方法。
     *
     * @param taskId         主任务ID
     * @param shardingTaskId 子任务ID
     * @param reportData     任务结束后的自定义消息
     */
    default void onShardingTaskBusinessEnd(long taskId, long shardingTaskId, String reportData) {
    }

    /**
     * 筛子任务的业务错误被判定为任务结束
     *
     * @param taskId         主任务ID
     * @param shardingTaskId 子任务ID
     */
    default void onShardingTaskBeJudgedError(long taskId, long shardingTaskId) {
    }

    /***
     * 当系统正式接收到主任务正在终止【状态】的时候，会回调该方法。
     *
     * @param bizTaskId 业务单据ID
     * @param category  业务分类
     */
    default void onAcceptTerminating(Long bizTaskId, String category) {
    }

    /***
     * 当主任务结束的时候，会回调该方法。
     *
     * @param bizTaskId           业务单据ID
     * @param category            业务分类
     * @param taskStatus          主任务最终状态
     * @param strlList            筛子任务的跑批流水
     * @return 主任务结束后业务方提供的自定义数据
     */
    default Map<String, Object> onMainTaskEnd0(Long bizTaskId, String category, WTCTaskStatus taskStatus, List<ShardingTaskRunLog> strlList) {

        List<String> shardingCustomDataList = strlList.stream().map(ShardingTaskRunLog::getReportData).collect(Collectors.toList());
        return onMainTaskEnd(bizTaskId, category, taskStatus, shardingCustomDataList);
    }

    /***
     * 由onMainTaskEnd0默认调用，接收筛子任务的业务自定义数据
     *
     * @param bizTaskId           业务单据ID
     * @param category            业务分类
     * @param taskStatus          主任务最终状态
     * @param shardingCustomDataList 筛子任务的业务自定义数据
     * @return 主任务结束后业务方提供的自定义数据
     */
    default Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus taskStatus, List<String> shardingCustomDataList) {
        return null;
    }

    /**
     * 测量一次进度后回调
     */
    default void onMeasureOneTimeEnd(long bizTaskId, int curProgress) {

    }

    /***
     * 人工介入处理子任务
     *
     * @param bizTaskId 业务单据ID
     * @param subTaskId 子任务ID
     * @deprecated
     */
    @Deprecated
    default void opsGetOutOfBed(long bizTaskId, long subTaskId) {
    }

    /***
     * 回调是否业务阻塞（读写数据慢、数据库阻塞等）
     *
     * @param bizTaskId 业务单据ID
     * @param subTaskId 子任务ID
     * @return true 【是】业务阻塞导致的，false 【否】业务阻塞导致的
     * @deprecated
     */
    @Deprecated
    default boolean onShardingTaskSuspectedBizBlock(long bizTaskId, long subTaskId) {
        return false;
    }

    /***
     * 回调是否通道阻塞（磁盘满了等）
     *
     * @param bizTaskId 业务单据ID
     * @param subTaskId 子任务ID
     * @deprecated
     */
    @Deprecated
    default void onShardingTaskSuspectedChannelBlock(long bizTaskId, long subTaskId) {
    }
}
