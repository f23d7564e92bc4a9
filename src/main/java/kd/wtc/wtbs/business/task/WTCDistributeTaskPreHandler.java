package kd.wtc.wtbs.business.task;

import java.util.List;

import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingService;

/**
 * <p>
 * 任务分片预处理接口，定义任务分发前需要处理的内容，如任务保存、任务分片
 */
public interface WTCDistributeTaskPreHandler {

    /**
     * 对任务进行保存和分片，构造分发需要的请求参数，准备分发环境
     */
    void prepareEvnForDispatch();

    /**
     * 获取分片后的分发请求参数
     */
    List<WTCTaskDispatchRequest> getDispatchRequests();


    /**
     * 设置分发请求
     * @param dispatchRequests 分发请求信息
     */
    void setDispatchRequests(List<WTCTaskDispatchRequest> dispatchRequests);

    /**
     * 设置任务实体
     * @param task 任务实体
     */
    void setTask(WTCTaskEntity task);

    /**
     * 设置任务请求
     * @param request 请求
     */
    void setRequest(WTCTaskRequest request);

    /**
     * 设置任务分片服务
     * @param shardingService 任务分片服务
     */
    void setShardingService(WTCTaskShardingService shardingService);

    /**
     * 设置任务保存服务
     * @param repository 任务保存服务
     */
    void setRepository(WTCTaskRepository repository);

    /**
     * 设置任务转换类
     * @param converter 任务转换类
     */
    void setTaskConverter(WTCTaskConverter converter);
}
