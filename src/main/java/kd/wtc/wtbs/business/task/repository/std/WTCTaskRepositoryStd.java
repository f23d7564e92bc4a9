/*
 * Holds the entity numbers of the task, subtask and task-detail forms for the inherited
 * calculation task repository, deriving all three from one prefix given to the constructor. Every
 * pre-save and pre-update hook overridden here is empty, so saves and updates run through the base
 * logic with no extra mapping between entities and dynamic objects.
 */
package kd.wtc.wtbs.business.task.repository.std;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

/**
 * 标准类仓
 */
public class WTCTaskRepositoryStd extends AbstractWTCCalTaskRepository {
    /**
     * Set once in the constructor and returned unchanged by the getters below.
     */
    private final String taskEntityNumber;
    private final String subTaskEntityNumber;
    private final String taskDetailEntityNumber;

    /**
     * 根据前缀拼接任务、子任务、任务明细的实体编码
     * 旧的构造方法，后续不能使用
     *
     * @param prefix
     */
    @Deprecated
    public WTCTaskRepositoryStd(String prefix) {
        // A null or empty prefix throws an IllegalArgumentException without a message, so no
        // entity number is ever just the bare suffix.
        if (prefix == null || prefix.length() < 1) {
            throw new IllegalArgumentException();
        }
        // For a prefix "ab_" this yields "ab_task", "ab_subtask" and "ab_taskdetail".
        this.taskEntityNumber = prefix + "task";
        this.subTaskEntityNumber = prefix + "subtask";
        this.taskDetailEntityNumber = prefix + "taskdetail";

    }

    @Override
    public String getTaskEntityNumber() {
        return this.taskEntityNumber;
    }

    @Override
    public String getSubTaskEntityNumber() {
        return this.subTaskEntityNumber;
    }

    @Override
    public String getTaskDetailEntityNumber() {
        return this.taskDetailEntityNumber;
    }

    @Override
    public void beforeSaveTask(WTCTaskEntity task, DynamicObject taskDyn) {

    }

    @Override
    public void beforeBatchSaveSubTask(List<WTCSubTaskEntity> subTaskList, List<DynamicObject> subTaskDynList) {
    }

    @Override
    public void beforeBatchSaveTaskDetail(List<WTCCalTaskDetailEntity> taskDetailList, List<DynamicObject> taskDetailDynList) {

    }

    @Override
    public void beforeUpdateSubTask(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
    }

    @Override
    public void beforeUpdateTask(WTCTaskEntity task, DynamicObject taskDyn) {
    }

    @Override
    public void beforeBatchUpdateSubTask(List<WTCSubTaskEntity> subTaskList, List<DynamicObject> subTaskDynList) {
    }


    @Override
    public void beforeBatchUpdateTaskDetail(List<WTCCalTaskDetailEntity> taskDetailList, List<DynamicObject> taskDetailDynList) {

    }
}
