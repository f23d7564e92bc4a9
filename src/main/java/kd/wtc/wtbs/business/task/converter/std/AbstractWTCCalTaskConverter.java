/*
 * Binds the generic task converter to calculation tasks. The three factory methods return
 * calculation task, subtask and detail entities, and the inherited after-hooks cast to those types
 * to copy the calculation counters and dates. A task detail is converted in three stages: core,
 * permission and info. Each stage runs a default setter from WTCCalTaskConverter and then an
 * abstract hook, and a final hook runs last, so a subclass changes behaviour through the hooks
 * rather than the transfer methods. When a subtask is built from a sharding task, its attendance
 * file and person totals are counted from the shard details and every progress counter starts at
 * zero.
 */
package kd.wtc.wtbs.business.task.converter.std;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.converter.AbstractWTCTaskConverter;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;

/**
 * 计算任务的抽象转换类，子类按需实现hook代码; <br/>
 * 注意 本抽象转换类中实现了 after...CoreAttribute 方法，  <br/>
 * 如果子类需要增加自定义属性值转换，可以实现after...方法，或者可以实现 setTask...DynAttribute，从而将核心属性的转换重写为空方法，后续 after...方法调用时  <br/>
 * 再设置core属性，注意使用 **CoreAttribute 方法而不是 **Dyn..Attribute 方法 <br/>
 * 对于设计上可能存在 core\info\perm 三个属性组可能重叠的情况可以单独处理，而不建议直接继承三个方法中任意一个
 */
public abstract class AbstractWTCCalTaskConverter extends AbstractWTCTaskConverter implements WTCCalTaskConverter {

    /**
     * 覆盖父类实现，生成计算任务实体
     */
    @Override
    public WTCTaskEntity generateTask() {
        return new WTCCalTaskEntity();
    }

    /**
     * 覆盖父类实现，生成计算子任务实体
     */
    @Override
    public WTCSubTaskEntity generateSubTask() {
        return new WTCCalSubTaskEntity();
    }

    /**
     * Factory for detail entities; both convert2TaskDetail overloads start from this instance, so
     * a subclass that returns its own detail type gets it on every detail conversion path here.
     */
    @Override
    public WTCCalTaskDetailEntity generateTaskDetail() {
        return new WTCCalTaskDetailEntity();
    }

    /**
     * 注意这是对转换后的detail进行处理
     * @param taskDetail
     * @param taskDetailDyn
     */
    public abstract void afterTransferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /**
     * Called right after setTaskDetailDynCoreAttribute writes the core detail fields; the
     * permission and info hooks below follow the same pattern for their own stage.
     */
    public abstract void afterTransferTaskDetailDynCoreAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    public abstract void afterTransferTaskDetailDynPermAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    public abstract void afterTransferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /**
     * 实体转换到动态对象后处理方法。
     * 在 {@link #transferTaskDetailDynAttribute(WTCCalTaskDetailEntity, DynamicObject, boolean)}
     * 依次转换核心、权限、信息属性之后调用
     * @param taskDetail
     * @param taskDetailDyn
     */
    public abstract void afterConvert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /**
     * 动态对象转换到对应实体后置处理
     * @param taskDetailDyn
     * @param taskDetail
     */
    public abstract void afterConvert2TaskDetail(DynamicObject taskDetailDyn, WTCCalTaskDetailEntity taskDetail);

    /**
     * 分片转换到对应实体后置处理
     * @param shardingDetail
     * @param taskDetail
     */
    public abstract void afterConvert2TaskDetail(Object shardingDetail, WTCCalTaskDetailEntity taskDetail);

    /**
     * The stage order is fixed: core (with or without the id), then perm, then info, then
     * afterTransferTaskDetailDynAttribute, so the final hook sees every default field already set
     * and may overwrite any of them.
     */
    @Override
    public void transferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn, boolean transferID) {
        //本方法(transferTask...)不应该被覆写，子类如果需要对本方法3个具体实现进行改动，可以自行实现setTask...
        transferTaskDetailDynCoreAttribute(taskDetail,taskDetailDyn,transferID);
        transferTaskDetailDynPermAttribute(taskDetail,taskDetailDyn);
        transferTaskDetailDynInfoAttribute(taskDetail,taskDetailDyn);

        afterTransferTaskDetailDynAttribute(taskDetail,taskDetailDyn);
    }

    @Override
    public void transferTaskDetailDynCoreAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn
            , boolean transferID) {
        // transferID is passed through as setID, so false leaves the id already held by the
        // dynamic object untouched.
        setTaskDetailDynCoreAttribute(taskDetail, taskDetailDyn, transferID);
        afterTransferTaskDetailDynCoreAttribute(taskDetail, taskDetailDyn);
    }

    @Override
    public void transferTaskDetailDynPermAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        setTaskDetailDynPermAttribute(taskDetail, taskDetailDyn);
        afterTransferTaskDetailDynPermAttribute(taskDetail, taskDetailDyn);
    }

    @Override
    public void transferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        setTaskDetailDynInfoAttribute(taskDetail, taskDetailDyn);
        afterTransferTaskDetailDynInfoAttribute(taskDetail, taskDetailDyn);
    }

    @Override
    public DynamicObject convert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail, String taskDetailEntityNumber){
        // The id is always transferred (transferID is true), so the entity's id is copied into the
        // new object, including 0 for a detail built from a shard.
        DynamicObject dyn = this.getDynByEntityNumber(taskDetailEntityNumber);
        //调用#transferTaskDetailDynAttribute,允许子类重写一些属性需要手工转换，比如子查询，服务类等
        transferTaskDetailDynAttribute(taskDetail, dyn, true);
        afterConvert2TaskDetailDyn(taskDetail, dyn);
        return dyn;
    }

    @Override
    public WTCCalTaskDetailEntity convert2TaskDetail(DynamicObject taskDetailDyn){
        // Every field is read back through setTaskDetailAttribute before the hook runs, so the
        // hook can adjust values already loaded from the dynamic object.
        WTCCalTaskDetailEntity wtcTaskDetail = generateTaskDetail();
        setTaskDetailAttribute(taskDetailDyn, wtcTaskDetail);
        afterConvert2TaskDetail(taskDetailDyn, wtcTaskDetail);
        return wtcTaskDetail;
    }

    @Override
    public WTCCalTaskDetailEntity convert2TaskDetail(long taskId, long subTaskId, Object shardingDetail) {

        WTCCalTaskDetailEntity taskDetail = generateTaskDetail();
        // A detail built from a shard has no stored row yet, so its id is 0 and only the task and
        // subtask ids are known here; the hook fills the person, file and state fields from
        // shardingDetail.
        taskDetail.setId(0L);
        taskDetail.setTaskId(taskId);
        taskDetail.setSubTaskId(subTaskId);
        afterConvert2TaskDetail(shardingDetail, taskDetail);
        return taskDetail;
    }

    @Override
    public void afterTransferTaskAttribute(WTCTaskEntity task, DynamicObject taskDyn) {
        // The cast holds for tasks produced by generateTask; it writes the calculation dates and
        // the ten file and person counters onto the task object.
        setCalTaskDynAttribute((WTCCalTaskEntity)task, taskDyn);
    }

    @Override
    public void afterConvert2TaskDyn(WTCTaskEntity task, DynamicObject taskDyn) {
        // 子类可以覆写本方法
    }

    @Override
    public void afterConvert2Task(DynamicObject taskDyn, WTCTaskEntity task) {
        setCalTaskAttribute(taskDyn, (WTCCalTaskEntity) task);
    }

    @Override
    public void afterConvert2Task(WTCTaskRequest request, WTCTaskEntity task) {
        // 子类可以覆写本方法
    }

    @Override
    public void afterTransferSubTaskAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
        // Writes the core counters, then the info counters; the info setter rewrites run,
        // succeeded, failed and not-run with the same values, so the result equals writing all ten
        // once.
        setCalSubTaskDynCoreAttribute((WTCCalSubTaskEntity)subTask, subTaskDyn);
        setCalSubTaskDynInfoAttribute((WTCCalSubTaskEntity)subTask, subTaskDyn);
    }

    @Override
    public void afterTransferSubTaskCoreAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
        setCalSubTaskDynCoreAttribute((WTCCalSubTaskEntity)subTask, subTaskDyn);
    }

    @Override
    public void afterTransferSubTaskInfoAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
        setCalSubTaskDynInfoAttribute((WTCCalSubTaskEntity)subTask, subTaskDyn);
    }

    @Override
    public void afterConvert2SubTaskDyn(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
        // 子类可以覆写本方法
    }

    @Override
    public void afterConvert2SubTask(DynamicObject subTaskDyn, WTCSubTaskEntity subTask) {
        setCalSubTaskAttribute(subTaskDyn, (WTCCalSubTaskEntity) subTask);
    }

    @Override
    public void afterConvert2SubTask(WTCShardingTask shardingTask, WTCSubTaskEntity subTask) {
        WTCCalSubTaskEntity calSubTask = (WTCCalSubTaskEntity) subTask;

        // Every shard detail is cast to WTCTaskCalShardingDetail, so a sharding task that carries
        // any other detail type fails here with ClassCastException.
        List<WTCTaskCalShardingDetail> collect = shardingTask.getTaskShardingDetails()
                .stream()
                .map(obj -> (WTCTaskCalShardingDetail)obj)
                .collect(Collectors.toList());

        // Counts distinct non-zero attendance file BO ids; for example, ids 5, 5, 0, 7 give a
        // total of 2, because the duplicate 5 counts once and 0 is dropped.
        long totalFile = collect.stream().map(obj -> obj.getAttFileBoId()).filter(obj -> 0 !=obj).distinct().count();
        calSubTask.setTotalAttFile((int) totalFile);
        // Nothing has run yet for a freshly sharded subtask, so all progress counters start at
        // zero.
        calSubTask.setRunAttFile(0);
        calSubTask.setSucceedAttFile(0);
        calSubTask.setFailedAttFile(0);
        calSubTask.setNotRunAttFile(0);
        // Same counting over person ids: persons 3, 3, 8 give a total of 2.
        long totalPerson = collect.stream().map(obj -> obj.getAttPersonId()).filter(obj -> 0 !=obj).distinct().count();
        calSubTask.setTotalAttPerson((int) totalPerson);
        calSubTask.setRunAttPerson(0);
        calSubTask.setSucceedAttPerson(0);
        calSubTask.setFailedAttPerson(0);
        calSubTask.setNotRunAttPerson(0);
    }
}
