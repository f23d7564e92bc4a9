/*
 * Converts the task request into a main task and saves it, asks the sharding service for shards,
 * and turns each shard into a sub-task entity and a dispatch request. It then saves the sub-tasks
 * and updates the main task with the shard count. All of this runs in one required transaction
 * that is marked for rollback if any step throws. The request, repository and sharding service
 * must be set before prepareEvnForDispatch runs. The converter is optional because the repository
 * supplies one. Subclasses can override the two empty hooks: the sub-task hook runs before the
 * batch save, and the statistics hook runs before the main task update.
 */
package kd.wtc.wtbs.business.task;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingService;

/**
 * 通用任务分片接口实现
 */
public class WTCDistributeTaskPreHandlerImpl implements WTCDistributeTaskPreHandler {
    private static final Log LOGGER = LogFactory.getLog(WTCDistributeTaskPreHandlerImpl.class);
    private WTCTaskEntity task;
    private WTCTaskRequest request;
    private WTCTaskShardingService shardingService;
    private WTCTaskRepository repository;
    private WTCTaskConverter converter;
    /**
     * Stays null until prepareEvnForDispatch builds it or a caller sets it through the setter.
     */
    private List<WTCTaskDispatchRequest> dispatchRequests;

    @Override
    public void prepareEvnForDispatch() {
        // The try-with-resources closes the handle whether the block succeeds or fails, so the
        // rollback mark below takes effect on close.
        try (TXHandle requiredTX = TX.required()) {
            try {
                // 转化任务请求为任务实体
                task = getConverter().convert2Task(request);
                // 保存主任务，获取任务ID
                repository.saveTask(task);

                // 调用分片服务，获取分片结果
                List<WTCShardingTask> shardingTaskList = shard();
                // logInfo reads request, so a null request fails here and in the conversion above.
                logInfo(ResManager.loadKDString("任务分片成功:{}", "WTCDistributeTaskPreHandlerImpl_0",
                        "wtc-wtbs-business"), shardingTaskList);

                // 转换分片结果为子任务实体
                List<WTCSubTaskEntity> subTaskList = shardingList2SubTaskList(shardingTaskList);
                // 转换分片结果为任务分发请求
                setDispatchRequests(shardingList2dispatchRequestList(shardingTaskList));

                // 设置分片子任务实体的信息，为分片子任务落库做准备
                beforeBatchSaveSubTask(shardingTaskList, subTaskList);

                // 保存子任务
                repository.batchSaveSubTask(subTaskList);
                logInfo(ResManager.loadKDString("子任务保存成功：{}", "WTCDistributeTaskPreHandlerImpl_1",
                        "wtc-wtbs-business"), subTaskList);

                // One sub-task exists per shard, so the shard count is the total; an empty shard
                // list gives 0.
                task.setTotalSubTask(shardingTaskList.size());
                //统计主任务，开始和结束时间为空，数量为0
                statisticsTask(task, request, subTaskList);
                //更新主任务
                repository.updateTask(task);

                logInfo(ResManager.loadKDString("主任务保存成功：{}", "WTCDistributeTaskPreHandlerImpl_2",
                        "wtc-wtbs-business"), task);
            } catch (Exception exp) {
                // 当前方法的操作在同一个事务中，所以要标记回滚
                requiredTX.markRollback();
                // The exception is rethrown after marking rollback so the caller sees the failure,
                // and neither the main task nor the sub-tasks are kept.
                throw exp;
            }
        }
    }

    /**
     * 转换分片信息为子任务实体列表
     * @param shardingTaskList 任务列表
     * @return 分片子任务实体列表
     */
    private List<WTCSubTaskEntity> shardingList2SubTaskList(List<WTCShardingTask> shardingTaskList) {
        // The order of the shard list is kept, so sub-task i belongs to shard i, which the pairing
        // in beforeBatchSaveSubTask relies on.
        return shardingTaskList.stream()
                .map(shardingTask -> getConverter().convert2SubTask(shardingTask))
                .collect(Collectors.toList());
    }

    /**
     * 转换分片信息为分发请求列表
     * @param shardingTaskList 任务列表
     * @return 任务分发请求列表
     */
    private List<WTCTaskDispatchRequest> shardingList2dispatchRequestList(List<WTCShardingTask> shardingTaskList) {
        // The size is captured once so every request carries the same total; with 3 shards, each
        // of the 3 requests gets sharding=true and numOfSharding=3.
        int size = shardingTaskList.size();
        return shardingTaskList.stream()
                .map(shardingTask -> {
                    WTCTaskDispatchRequest dispatchRequest = getConverter().convert2WTCTaskDispatchRequest(shardingTask, getRequest());
                    dispatchRequest.putParam("sharding", true);
                    dispatchRequest.putParam("numOfSharding", size);
                    return dispatchRequest;
                })
                .collect(Collectors.toList());
    }

    /**
     * 分片
     */
    private List<WTCShardingTask> shard() {
        // The service takes no arguments, so it must already hold whatever it needs to shard
        // before this is called.
        return getShardingService().shard();
    }

    /**
     * 分片子任务入库前处理
     * @param shardingTaskList 分片结果列表
     * @param subTaskList 分片子任务列表
     */
    public void beforeBatchSaveSubTask(List<WTCShardingTask> shardingTaskList, List<WTCSubTaskEntity> subTaskList) {

    }

    /**
     * 子任务统计
     */
    public void statisticsTask(WTCTaskEntity task, WTCTaskRequest request, List<WTCSubTaskEntity> subTaskList) {
    }

    /**
     * 获取任务转换器
     */
    public WTCTaskConverter getConverter() {
        // The fallback is not cached, so every call while converter is null asks the repository
        // again, and a null repository then throws NullPointerException.
        if (converter == null) {
            return repository.getWTCTaskConverter();
        }
        return converter;
    }

    public WTCTaskEntity getTask() {
        return task;
    }

    public WTCTaskRequest getRequest() {
        return request;
    }

    public WTCTaskShardingService getShardingService() {
        return shardingService;
    }

    public WTCTaskRepository getRepository() {
        return repository;
    }

    @Override
    public List<WTCTaskDispatchRequest> getDispatchRequests() {
        return dispatchRequests;
    }

    @Override
    public void setDispatchRequests(List<WTCTaskDispatchRequest> dispatchRequests) {
        this.dispatchRequests = dispatchRequests;
    }

    @Override
    public void setTask(WTCTaskEntity task) {
        this.task = task;
    }

    @Override
    public void setRequest(WTCTaskRequest request) {
        this.request = request;
    }

    @Override
    public void setShardingService(WTCTaskShardingService shardingService) {
        this.shardingService = shardingService;
    }

    @Override
    public void setRepository(WTCTaskRepository repository) {
        this.repository = repository;
    }

    @Override
    public void setTaskConverter(WTCTaskConverter converter) {
        this.converter = converter;
    }

    private boolean logDetail() {
        // Only presence counts, so any non-null value, even false, turns detailed logging on.
        return request.getParam("LOG_DETAIL") != null;
    }

    protected void logInfo(final String msg, final Object... args) {
        // 有开启详情日志参数再显示，否则并发任务日志很多
        if (logDetail()) {
            LOGGER.info(msg, args);
        }
    }
}
