package kd.wtc.wtbs.business.task.converter;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

/**
 * 任务转换器抽象类
 */
public abstract class AbstractWTCTaskConverter implements WTCTaskConverter {

    @Override
    public abstract WTCTaskEntity generateTask();

    public abstract void afterTransferTaskAttribute(WTCTaskEntity task, DynamicObject taskDyn);

    public abstract void afterConvert2TaskDyn(WTCTaskEntity task, DynamicObject taskDyn);

    public abstract void afterConvert2Task(DynamicObject taskDyn, WTCTaskEntity task);

    public abstract void afterConvert2Task(WTCTaskRequest request, WTCTaskEntity task);

    @Override
    public abstract WTCSubTaskEntity generateSubTask();

    public abstract void afterTransferSubTaskAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn);

    public abstract void afterTransferSubTaskCoreAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn);

    public abstract void afterTransferSubTaskInfoAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn);

    public abstract void afterConvert2SubTaskDyn(WTCSubTaskEntity subTask, DynamicObject subTaskDyn);

    public abstract void afterConvert2SubTask(DynamicObject subTaskDyn, WTCSubTaskEntity subTask);

    public abstract void afterConvert2SubTask(WTCShardingTask shardingTask, WTCSubTaskEntity subTask);

    @Override
    public void transferTaskAttribute(WTCTaskEntity task, DynamicObject taskDyn, boolean transferID) {
        // Add common fields transformation here. These code will be common for all transformation behaviors and
        // it will be very nice to manage them in one block and reuse them.
        this.setTaskDynAttribute(task, taskDyn, transferID);

        // just a hook in case other convertor need to do some special attribute processing
        this.afterTransferTaskAttribute(task, taskDyn);
    }

    @Override
    public DynamicObject convert2TaskDyn(WTCTaskEntity task, String taskEntityNumber) {
        DynamicObject dyn = getDynByEntityNumber(taskEntityNumber);
        this.transferTaskAttribute(task, dyn, true);

        // just a hook in case other convertor need to do some special attribute processing
        this.afterConvert2TaskDyn(task, dyn);

        return dyn;
    }

    @Override
    public WTCTaskEntity convert2Task(DynamicObject taskDyn) {
        WTCTaskEntity task = this.generateTask();

        this.setTaskAttribute(taskDyn, task);

        // just a hook in case other convertor need to do some special attribute processing
        this.afterConvert2Task(taskDyn, task);

        return task;
    }

    @Override
    public WTCTaskEntity convert2Task(WTCTaskRequest request) {
        WTCTaskEntity task = this.generateTask();

        task.setId(request.getTaskId());
        Object number = request.getParam("number");
        task.setNumber(number == null ? String.valueOf(request.getTaskId()) : number.toString());
        Object name = request.getParam("name");
        task.setName(name == null ? request.getCategory() : name.toString());
        task.setTaskId(request.getTaskId());
        task.setVersion(request.getVersion());
        task.setSource(WTCSource.from(request.getSource()));
        task.setCategory(request.getCategory());
        task.setHasSubTask(false);
        Date now = new Date();
        task.setStartDate(now);
        task.setEndDate(null);
        task.setTaskStatus(WTCTaskStatus.NEW);
        task.setTimeCost(0L);
        task.setTaskDesc(request.getDesc());
        task.setTotalSubTask(0);
        task.setFinishedSubTask(0);
        task.setRefreshTime(now);
        task.setProgress(BigDecimal.ZERO);
        task.setCreatorId(request.getCreatorId());
        task.setCreateTime(now);

        // just a hook in case other convertor need to do some special attribute processing
        this.afterConvert2Task(request, task);

        return task;
    }

    @Override
    public void transferSubTaskAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn, boolean transferID) {
        // 核心属性
        this.transferSubTaskCoreAttribute(subTask, subTaskDyn, transferID);
        // 详情属性
        this.transferSubTaskInfoAttribute(subTask, subTaskDyn);
        // just a hook in case other convertor need to do some special attribute processing
        this.afterTransferSubTaskAttribute(subTask, subTaskDyn);
    }

    @Override
    public void transferSubTaskCoreAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn, boolean transferID) {
        // 设置核心属性
        this.setSubTaskDynCoreAttribute(subTask, subTaskDyn, transferID);
        // just a hook in case other convertor need to do some special attribute processing
        this.afterTransferSubTaskCoreAttribute(subTask, subTaskDyn);
    }

    @Override
    public void transferSubTaskInfoAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
        // 详情属性
        this.setSubTaskDynInfoAttribute(subTask, subTaskDyn);

        // just a hook in case other convertor need to do some special attribute processing
        this.afterTransferSubTaskInfoAttribute(subTask, subTaskDyn);
    }

    @Override
    public DynamicObject convert2SubTaskDyn(WTCSubTaskEntity subTask, String subTaskEntityNumber) {
        DynamicObject dyn = getDynByEntityNumber(subTaskEntityNumber);
        this.transferSubTaskAttribute(subTask, dyn, true);

        // just a hook in case other convertor need to do some special attribute processing
        this.afterConvert2SubTaskDyn(subTask, dyn);

        return dyn;
    }

    @Override
    public WTCSubTaskEntity convert2SubTask(DynamicObject subTaskDyn) {
        WTCSubTaskEntity subTask = this.generateSubTask();

        this.setSubTaskAttribute(subTaskDyn, subTask);

        // just a hook in case other convertor need to do some special attribute processing
        this.afterConvert2SubTask(subTaskDyn, subTask);

        return subTask;
    }

    @Override
    public WTCSubTaskEntity convert2SubTask(WTCShardingTask shardingTask) {
        WTCSubTaskEntity subTask = this.generateSubTask();

        Date now = new Date();
        subTask.setId(shardingTask.getSubTaskId());
        subTask.setTaskId(shardingTask.getTaskId());
        subTask.setStartDate(now);
        subTask.setEndDate(null);
        subTask.setSubTaskStatus(WTCSubTaskStatus.NEW);
        subTask.setRefreshTime(now);
        subTask.setIndex(shardingTask.getIndex());

        // just a hook in case other convertor need to do some special attribute processing
        this.afterConvert2SubTask(shardingTask, subTask);

        return subTask;
    }

    @Override
    public WTCTaskDispatchRequest convert2WTCTaskDispatchRequest(WTCShardingTask sharding, WTCTaskRequest request) {
        WTCTaskDispatchRequest dispatchRequest = new WTCTaskDispatchRequest();
        dispatchRequest.setShardingTask(sharding);
        dispatchRequest.setTaskRequest(request);
        return dispatchRequest;
    }

}
