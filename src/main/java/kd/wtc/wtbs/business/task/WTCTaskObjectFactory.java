package kd.wtc.wtbs.business.task;

import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchService;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingConfig;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingService;

/**
 * <p>
 * 任务相关的配置工厂
 */
public interface WTCTaskObjectFactory {

    /**
     * 获取任务预处理器
     * @return 任务预处理器
     */
    WTCDistributeTaskPreHandler getTaskPreHandler();

    /**
     * 获取分片服务
     * @return 分片服务
     */
    WTCTaskShardingService getShardingService();

    /**
     * 获取调度服务
     * @return 调度服务
     */
    WTCTaskDispatchService getDispatchService();

    /**
     * 获取仓库服务
     * @return 仓库服务
     */
    WTCTaskRepository getRepository();

    /**
     * 获取转换服务
     * @return 转换服务
     */
    WTCTaskConverter getConverter();

    /**
     * 设置是否试算
     * @param trial 是否试算
     */
    void setTrial(boolean trial);

    /**
     * 设置任务来源
     * @param taskSource 任务来源
     */
    void setTaskSource(String taskSource);

    /**
     * 设置任务类型
     * @param taskCategory 任务类型
     */
    void setTaskCategory(String taskCategory);

    /**
     * 获取任务调度配置
     * @return 获取任务调度配置
     */
    WTCTaskShardingConfig getShardingConfig();
}
