/*
 * Carries one shard's dispatch: the task request, the sharding task and a lazily created map of
 * executor-specific params. Dispatchers read the params once through removeParams, which hands
 * them over and clears the field.
 */
package kd.wtc.wtbs.business.task.dispatch;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

/**
 * 任务执行请求
 */
public class WTCTaskDispatchRequest implements Serializable {

    private static final long serialVersionUID = 304021139197823450L;

    /**
     * Transient: the task request is dropped when this object is serialized, so it is null on the
     * receiving side.
     */
    private transient WTCTaskRequest taskRequest;

    private WTCShardingTask shardingTask;

    // 用于执行器根据不同的模型自定义属性
    private Map<String, Object> params;

    public void putParam(String key, Object val) {
        if (params == null) {
            params = new HashMap<>(16);
        }
        params.put(key, val);
    }

    public Map<String, Object> removeParams() {
        Map<String, Object> temp = this.params;
        this.params = null;
        // Returns an immutable empty map when no param was ever put, so callers can merge it
        // without a null check.
        return temp == null ? Collections.emptyMap() : temp;
    }

    public WTCTaskRequest getTaskRequest() {
        return taskRequest;
    }

    public void setTaskRequest(WTCTaskRequest taskRequest) {
        this.taskRequest = taskRequest;
    }

    public WTCShardingTask getShardingTask() {
        return shardingTask;
    }

    public void setShardingTask(WTCShardingTask shardingTask) {
        this.shardingTask = shardingTask;
    }

    @Override
    public String toString() {
        return "WTCTaskDispatchRequest{" +
                "taskRequest=" + taskRequest +
                ", shardingTask=" + shardingTask +
                '}';
    }
}
