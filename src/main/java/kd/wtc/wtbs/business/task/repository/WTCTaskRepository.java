package kd.wtc.wtbs.business.task.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;

/**
 * <h1>通用的任务model层仓储的方法的上层接口</h1>
 */
public interface WTCTaskRepository {

    QFilter NO_CUSTOM_CONDITION = null;
    long ID_NOT_LIMIT = 0L;

    /**
     * 获取 任务转换器 {@link WTCTaskConverter}
     *
     * @return 任务转换器 {@link WTCTaskConverter}
     */
    WTCTaskConverter getWTCTaskConverter();

    /**
     * 设置 任务转换器 {@link WTCTaskConverter}
     *
     * @param wtcTaskConverter 任务转换器 {@link WTCTaskConverter}
     */
    void setWTCTaskConverter(WTCTaskConverter wtcTaskConverter);

    /**
     * 保存一个 任务实体 {@link WTCTaskEntity}
     *
     * @param task 将保存的 任务实体 {@link WTCTaskEntity}
     */
    void saveTask(WTCTaskEntity task);

    /**
     * 保存一个 任务动态实体对象 {@link DynamicObject}
     *
     * @param taskDyn 将保存的 任务动态实体对象 {@link DynamicObject}
     */
    void saveTaskDyn(DynamicObject taskDyn);

    /**
     * 更新一个 任务实体 {@link WTCTaskEntity}
     *
     * @param task 将更新的 任务实体 {@link WTCTaskEntity}
     */
    void updateTask(WTCTaskEntity task);

    /**
     * 更新一个 任务动态实体对象 {@link DynamicObject}
     *
     * @param taskDyn 将更新的 任务动态实体对象 {@link DynamicObject}
     */
    void updateTaskDyn(DynamicObject taskDyn);

    /**
     * 根据 taskId 加载一个 任务实体 {@link WTCTaskEntity}
     *
     * @param taskId          任务id
     * @param customCondition 自定义条件
     * @return 任务实体 {@link WTCTaskEntity}
     */
    WTCTaskEntity loadTaskByTaskId(long taskId, QFilter customCondition);

    /**
     * 根据 taskId 加载一个 任务动态实体对象 {@link DynamicObject}
     *
     * @param taskId          任务id
     * @param customCondition 自定义条件
     * @return 任务动态实体对象 {@link DynamicObject}
     */
    DynamicObject loadTaskDynByTaskId(long taskId, QFilter customCondition);

    /**
     * 批量保存 taskId 加载一个 子任务实体 {@link List<WTCSubTaskEntity>}
     *
     * @param subTaskList 将保存的 子任务实体列表 {@link List< WTCSubTaskEntity >}
     */
    void batchSaveSubTask(List<WTCSubTaskEntity> subTaskList);

    /**
     * 批量保存 taskId 加载一个 子任务动态实体对象列表 {@link List < DynamicObject >}
     *
     * @param subTaskDynList 将保存的 子任务动态实体对象列表 {@link List < DynamicObject >}
     */
    void batchSaveSubTaskDyn(List<DynamicObject> subTaskDynList);

    /**
     * 更新一个 子任务实体 {@link WTCSubTaskEntity}
     *
     * @param subTask 将更新的 子任务实体 {@link WTCSubTaskEntity}
     */
    void updateSubTask(WTCSubTaskEntity subTask);

    /**
     * 更新一个 子任务动态实体对象 {@link DynamicObject}
     *
     * @param subTaskDyn 将更新的 子任务动态实体对象 {@link DynamicObject}
     */
    void updateSubTaskDyn(DynamicObject subTaskDyn);

    /**
     * 批量更新 子任务实体 {@link WTCSubTaskEntity}列表
     *
     * @param subTaskList 将批量更新的 子任务实体 {@link List <WTCSubTaskEntity>}列表
     */
    void batchUpdateSubTask(List<WTCSubTaskEntity> subTaskList);

    /**
     * 批量更新 子任务动态实体对象 {@link DynamicObject}列表
     *
     * @param subTaskDynList 将批量更新的 子任务动态实体对象 {@link List <DynamicObject>}列表
     */
    void batchUpdateSubTaskDyn(List<DynamicObject> subTaskDynList);

    /**
     * 根据任务id 加载子任务实体列表 {@link List <WTCSubTaskEntity>}
     *
     * @param taskId          任务id
     * @param customCondition 自定义条件
     * @return 子任务实体列表 {@link List <WTCSubTaskEntity>}
     */
    List<WTCSubTaskEntity> batchLoadSubTaskByTaskId(long taskId, QFilter customCondition);

    /**
     * 根据任务id加载 子任务实体
     *
     * @param taskId 任务id
     * @return 子任务实体
     */
    WTCSubTaskEntity loadSubTaskByTaskId(long taskId);

    /**
     * 根据任务id加载 子任务动态实体对象
     *
     * @param taskId 任务id
     * @return 子任务动态实体对象
     */
    DynamicObject loadSubTaskDynByTaskId(long taskId);

    DynamicObject[] batchLoadSubTaskDynByPK(Object[] pk);

    /**
     * 根据 子任务 id 批量加载 子任务动态实体对象 {@link List<DynamicObject>}列表
     *
     * @param subTaskId       子任务id
     * @param customCondition 自定义转换条件
     * @return 子任务动态实体对象 {@link List<DynamicObject>}列表
     */
    List<DynamicObject> batchLoadSubTaskDynByTaskId(long subTaskId, QFilter customCondition);

    /**
     * 根据 子任务 id 批量加载 子任务 id 列表
     *
     * @param subTaskId       子任务id
     * @param customCondition 自定义转换条件
     * @return 子任务id 列表
     */
    List<Long> batchLoadSubTaskIdByTaskId(long subTaskId, QFilter customCondition);

    /**
     * 根据任务id 统计子任务数
     *
     * @param taskId          任务id
     * @param customCondition 自定义转换条件
     * @return 子任务数
     */
    int countSubTask(long taskId, QFilter customCondition);
}
