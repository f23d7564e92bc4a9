// Stand-in for the platform class kd.bos.schedule.api.ShardingTask: a job that the platform may run shard by shard.
package kd.bos.schedule.api;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public interface ShardingTask {

    void execute(RequestContext requestContext, Map<String, Object> params, ShardingParam shardingParam) throws KDException;
}
