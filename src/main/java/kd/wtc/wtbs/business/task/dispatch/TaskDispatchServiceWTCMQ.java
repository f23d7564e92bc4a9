/*
 * Dispatches one shard of a task by publishing a parameter map to a message queue. It builds base
 * fields from the task request and the shard. It then overlays the per-executor params taken from
 * the dispatch request, and finally the task request's own params, so later sources win on key
 * clashes. The queue is chosen from the task category via TaskConfig, and the method returns null
 * because publishing yields no job id.
 */
package kd.wtc.wtbs.business.task.dispatch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.mq.TaskMessagePublisher;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;

/**
 * 基于消息队列的任务派单
 */
public class TaskDispatchServiceWTCMQ implements WTCTaskDispatchService {
    protected final Log log = LogFactory.getLog(getClass());

    @Override
    public DispatchInfo dispatch(WTCTaskDispatchRequest dispatchRequest) {
        WTCTaskRequest taskRequest = dispatchRequest.getTaskRequest();
        WTCShardingTask shardingTask = dispatchRequest.getShardingTask();
        // removeParams also clears the request's params, so dispatching the same request a second
        // time sees an empty map.
        Map<String, Object> shardingParam = dispatchRequest.removeParams();
        // 1.设置自定义参数
        Map<String, Object> customParam = getCustomParam(taskRequest, shardingTask);
        log.info("before dispatch, init params {}", customParam);
        // Order matters: e.g. if both the shard params and the task params hold index, the value
        // from the task params is the one published.
        customParam.putAll(shardingParam);
        customParam.putAll(taskRequest.getParams());
        log.info("before dispatch, final params {}", customParam);

        // 2.根据category获取队列名称
        String queueName = TaskConfig.getQueueName(taskRequest.getCategory());
        // 3.send to msg queue
        TaskMessagePublisher.publish(queueName, customParam);
        return null;
    }

    /**
     * Builds the fixed keys that every message carries. The dates are added only for
     * WTCTaskRequestStd requests, formatted as yyyy-MM-dd HH:mm:ss strings.
     */
    private Map<String, Object> getCustomParam(WTCTaskRequest taskRequest, WTCShardingTask shardingTask) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("mainTaskId", taskRequest.getTaskId());
        params.put("trial", taskRequest.isTrial());
        params.put("version", taskRequest.getVersion());
        params.put("source", taskRequest.getSource());
        params.put("creatorId", taskRequest.getCreatorId());
        params.put("category", taskRequest.getCategory());
        params.put("subTaskId", shardingTask.getSubTaskId());
        params.put("index", shardingTask.getIndex());
        List<Object> taskShardingDetails = shardingTask.getTaskShardingDetails();
        // 分片明细为空时不放入此参数
        if (taskShardingDetails != null && !taskShardingDetails.isEmpty()) {
            params.put("taskShardingDetailListJsonStr", WTCSerializationUtils.toJsonString(taskShardingDetails));
        }
        if (taskRequest instanceof WTCTaskRequestStd) {
            WTCTaskRequestStd taskRequestStd = (WTCTaskRequestStd) taskRequest;
            params.put("startDate", WTCDateUtils.date2Str(taskRequestStd.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
            params.put("endDate", WTCDateUtils.date2Str(taskRequestStd.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        return params;
    }
}
