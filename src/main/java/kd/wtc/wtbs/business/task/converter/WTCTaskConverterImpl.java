/*
 * Default task converter that creates plain task and subtask entities and leaves each
 * after-conversion hook empty, so it adds no behaviour at those points. Subclasses can override
 * single hooks to fill extra fields or adjust the objects.
 */
package kd.wtc.wtbs.business.task.converter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

/**
 * 任务转换器默认实现
 */
public class WTCTaskConverterImpl extends AbstractWTCTaskConverter {

    /**
     * 生成一个 任务 对象
     */
    @Override
    public WTCTaskEntity generateTask() {
        // Each call returns a new, empty entity that the conversion steps then fill.
        return new WTCTaskEntity();
    }

    /**
     * 任务属性写入 taskDyn 之后的扩展点
     */
    @Override
    public void afterTransferTaskAttribute(WTCTaskEntity task, DynamicObject taskDyn) {
    }

    /**
     * 任务转换为 taskDyn 之后的扩展点
     */
    @Override
    public void afterConvert2TaskDyn(WTCTaskEntity task, DynamicObject taskDyn) {
    }

    /**
     * taskDyn 转换为任务之后的扩展点
     */
    @Override
    public void afterConvert2Task(DynamicObject taskDyn, WTCTaskEntity task) {
    }

    /**
     * 任务请求转换为任务之后的扩展点
     */
    @Override
    public void afterConvert2Task(WTCTaskRequest request, WTCTaskEntity task) {
    }

    /**
     * 生成子任务对象
     */
    @Override
    public WTCSubTaskEntity generateSubTask() {
        // Each call returns a new, empty subtask entity.
        return new WTCSubTaskEntity();
    }

    /**
     * 子任务属性写入之后的扩展点
     */
    @Override
    public void afterTransferSubTaskAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
    }

    /**
     * 子任务核心属性写入之后的扩展点
     */
    @Override
    public void afterTransferSubTaskCoreAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
    }

    /**
     * 子任务详情属性写入之后的扩展点
     */
    @Override
    public void afterTransferSubTaskInfoAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
    }

    /**
     * This empty hook leaves the subtask dynamic object exactly as it was built.
     */
    @Override
    public void afterConvert2SubTaskDyn(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
    }

    /**
     * This empty hook leaves the subtask read from the dynamic object unchanged.
     */
    @Override
    public void afterConvert2SubTask(DynamicObject subTaskDyn, WTCSubTaskEntity subTask) {
    }

    /**
     * This empty hook leaves the subtask created from a sharding task unchanged.
     */
    @Override
    public void afterConvert2SubTask(WTCShardingTask shardingTask, WTCSubTaskEntity subTask) {
    }
}
