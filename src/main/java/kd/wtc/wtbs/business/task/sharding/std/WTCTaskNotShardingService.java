/*
 * Skips splitting: every detail row of the request goes into one sharding task with index 1, a
 * newly generated sub-task id and the request's task id. setTaskRequest must be called before
 * shard, because shard reads the stored request directly.
 */
package kd.wtc.wtbs.business.task.sharding.std;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.id.IDService;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.AbsWTCTaskShardingService;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingConfig;

/**
 * @Description 不分片，全部明细作为一个子任务
 */
public class WTCTaskNotShardingService extends AbsWTCTaskShardingService {

    private WTCTaskRequest taskRequest;

    @Override
    public List<WTCShardingTask> shard() {
        long subTaskId = IDService.get().genLongId();
        // Each row is converted by the inherited shardingDetail, and the input order is kept; an
        // empty detail list still yields one task with an empty detail list.
        List<Object> collect = taskRequest.getDetail().stream().map(obj -> shardingDetail(obj)).collect(Collectors.toList());
        WTCShardingTask shardingTask = new WTCShardingTask();
        shardingTask.setIndex(1);
        shardingTask.setSubTaskId(subTaskId);
        shardingTask.setTaskId(taskRequest.getTaskId());
        shardingTask.setTaskShardingDetails(collect);
        // Collections.singletonList is immutable, so callers cannot add to or remove from the
        // returned list.
        return Collections.singletonList(shardingTask);
    }

    @Override
    public boolean isShardingNecessary() {
        return false;
    }

    @Override
    public void setTaskRequest(WTCTaskRequest taskRequest) {
        this.taskRequest = taskRequest;
    }

    @Override
    protected WTCTaskShardingConfig getCalTaskSharingConfig() {
        // Returns null; shard in this class never reads a sharding config.
        return null;
    }
}
