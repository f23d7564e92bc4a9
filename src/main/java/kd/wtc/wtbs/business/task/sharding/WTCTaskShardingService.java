package kd.wtc.wtbs.business.task.sharding;

import java.util.List;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;

/**
 * description：任务分片service
 */
public interface WTCTaskShardingService {
    /**
     * 分片
     *
     * @return
     */
    List<WTCShardingTask> shard();

    /**
     * 是否需要分片
     * @return
     */
    boolean isShardingNecessary();

    /**
     * 设置taskRequest
     * @param taskRequest
     */
    void setTaskRequest(WTCTaskRequest taskRequest);
}
