/*
 * Declares the calculation-specific conversions between task detail entities, shard details and
 * dynamic objects. It also supplies default setters that map entity fields to named fields of the
 * dynamic object and back. The write-side setters are split into core, permission and info groups,
 * which the abstract converter calls in that order, while setTaskDetailAttribute reads every group
 * back in one pass. The task and subtask setters copy the calculation start and end dates and the
 * attendance file and person counters: total, run, succeeded, failed and not run. Implementations
 * supply the detail factory and the shard-detail mapping.
 */
package kd.wtc.wtbs.business.task.converter.std;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;

/**
 * 计算任务、子任务及任务详情与动态对象之间的转换接口
 */
public interface WTCCalTaskConverter extends WTCTaskConverter {
    /**
     * 任务详情抽象工厂
     *
     * @return 具体的任务详情对象
     */
    WTCCalTaskDetailEntity generateTaskDetail();

    /**
     * 任务详情转换到动态对象属性
     * @param taskDetail
     * @param taskDetailDyn
     * @param transferID
     */
    void transferTaskDetailDynAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn, boolean transferID);

    /**
     * Writes the key fields of a detail; transferID decides whether the id is written too.
     */
    void transferTaskDetailDynCoreAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn, boolean transferID);

    /**
     * Writes the permission field, which is the detail's org id.
     */
    void transferTaskDetailDynPermAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /**
     * Writes the run dates, the state and the exception fields.
     */
    void transferTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn);

    /**
     * WTCCalTaskDetailEntity -> DynamicObject 的转换
     * @param taskDetail
     * @param taskDetailEntityNumber
     * @return
     */
    DynamicObject convert2TaskDetailDyn(WTCCalTaskDetailEntity taskDetail, String taskDetailEntityNumber);

    /**
     * DynamicObject -> WTCCalTaskDetailEntity 的转换
     *
     * @param taskDetailDyn 任务详情动态对象
     * @return WTCCalTaskDetailEntity
     */
    WTCCalTaskDetailEntity convert2TaskDetail(DynamicObject taskDetailDyn);

    /**
     * 分片转换为详情
     *
     * @param taskId
     * @param subTaskId
     * @param shardingDetail
     * @return
     */
    WTCCalTaskDetailEntity convert2TaskDetail(long taskId, long subTaskId, Object shardingDetail);

    /**
     * 详情转换为分片
     *
     * @param detail
     * @return
     */
    Object convert2ShardingDetail(WTCCalTaskDetailEntity detail);

    /**
     * 设置动态对象中的详情扩展属性
     *
     * @param taskDetail    任务的详情实例
     * @param taskDetailDyn 任务保存或者查询出的动态对象实例
     */
    default void setTaskDetailDynInfoAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        //处理taskDetail信息字段
        taskDetailDyn.set("realcalstartdate", taskDetail.getRealCalStartDate());
        // Dates are written as given, so a detail whose run dates are still null stores null.
        taskDetailDyn.set("realcalenddate", taskDetail.getRealCalEndDate());
        // The state is stored as its code, and setTaskDetailAttribute maps it back with
        // WTCTaskDetailStatus.from; a null state fails here when .code is read.
        taskDetailDyn.set("taskdetailstate", taskDetail.getTaskDetailState().code);
        taskDetailDyn.set("excode", taskDetail.getExCode());
        // exinfo receives the trimString result with a limit of 200, while exinfo_tag receives the
        // full text.
        taskDetailDyn.set("exinfo", trimString(taskDetail.getExInfo(),200));
        taskDetailDyn.set("exinfo_tag", taskDetail.getExInfo());
    }

    /**
     * 设置动态对象中的权限属性
     *
     * @param taskDetail    任务的详情实例
     * @param taskDetailDyn 任务保存或者查询出的动态对象实例
     */
    default void setTaskDetailDynPermAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn) {
        // Written as a raw id; setTaskDetailAttribute reads it back through the org.id path.
        taskDetailDyn.set("org", taskDetail.getOrgId());
    }

    /**
     * 设置动态对象中的详情核心属性
     *
     * @param taskDetail    任务的详情实例
     * @param taskDetailDyn 任务保存或者查询出的动态对象实例
     * @param setID 是否设置id属性
     */
    default void setTaskDetailDynCoreAttribute(WTCCalTaskDetailEntity taskDetail, DynamicObject taskDetailDyn, boolean setID) {
        //处理taskDetail核心字段
        if (setID) {
            // Skipped when setID is false, which leaves whatever id the dynamic object already
            // holds.
            taskDetailDyn.set("id", taskDetail.getId());
        }
        taskDetailDyn.set("taskid", taskDetail.getTaskId());
        taskDetailDyn.set("subtaskid", taskDetail.getSubTaskId());
        // Reference fields are assigned plain ids here and are read back through their .id paths
        // in setTaskDetailAttribute.
        taskDetailDyn.set("attperson", taskDetail.getAttPersonId());
        taskDetailDyn.set("attfile", taskDetail.getAttFileId());
        taskDetailDyn.set("attfileboid", taskDetail.getAttFileBoId());
        taskDetailDyn.set("attpersonjob", taskDetail.getAttPersonJobId());
        taskDetailDyn.set("atttag", taskDetail.getAttTagId());
    }

    /**
     * Inverse of the three write setters in one pass: ids come from the .id path of each reference
     * field, and the state string goes through WTCTaskDetailStatus.from.
     */
    default void setTaskDetailAttribute(DynamicObject taskDetailDyn, WTCCalTaskDetailEntity taskDetail) {
        taskDetail.setId(taskDetailDyn.getLong("id"));
        taskDetail.setTaskId(taskDetailDyn.getLong("taskid"));
        taskDetail.setSubTaskId(taskDetailDyn.getLong("subtaskid"));

        taskDetail.setAttPersonId(taskDetailDyn.getLong("attperson.id"));
        taskDetail.setAttFileId(taskDetailDyn.getLong("attfile.id"));
        taskDetail.setAttFileBoId(taskDetailDyn.getLong("attfileboid.id"));
        taskDetail.setAttPersonJobId(taskDetailDyn.getLong("attpersonjob.id"));
        taskDetail.setAttTagId(taskDetailDyn.getLong("atttag.id"));
        taskDetail.setOrgId(taskDetailDyn.getLong("org.id"));

        taskDetail.setRealCalStartDate(taskDetailDyn.getDate("realcalstartdate"));
        taskDetail.setRealCalEndDate(taskDetailDyn.getDate("realcalenddate"));
        taskDetail.setTaskDetailState(WTCTaskDetailStatus.from(taskDetailDyn.getString("taskdetailstate")));
        taskDetail.setExCode(taskDetailDyn.getString("excode"));
        // Reads exinfo rather than exinfo_tag, so the loaded text is the one written after
        // trimString.
        taskDetail.setExInfo(taskDetailDyn.getString("exinfo"));
    }

    /**
     * 设置动态对象中的任务属性
     *
     * @param task    任务的实例
     * @param taskDyn 任务保存或者查询出的动态对象实例
     */
    default void setCalTaskDynAttribute(WTCCalTaskEntity task, DynamicObject taskDyn) {
        // The same ten counters as the subtask, plus the calculation start and end dates;
        // setCalTaskAttribute reads back exactly these fields.
        taskDyn.set("calstartdate", task.getCalStartDate());
        taskDyn.set("calenddate", task.getCalEndDate());
        taskDyn.set("totalattfile", task.getTotalAttFile());
        taskDyn.set("runattfile", task.getRunAttFile());
        taskDyn.set("succeedattfile", task.getSucceedAttFile());
        taskDyn.set("failedattfile", task.getFailedAttFile());
        taskDyn.set("notrunattfile", task.getNotRunAttFile());
        taskDyn.set("totalattperson", task.getTotalAttPerson());
        taskDyn.set("runattperson", task.getRunAttPerson());
        taskDyn.set("succeedattperson", task.getSucceedAttPerson());
        taskDyn.set("failedattperson", task.getFailedAttPerson());
        taskDyn.set("notrunattperson", task.getNotRunAttPerson());
    }

    default void setCalTaskAttribute(DynamicObject taskDyn, WTCCalTaskEntity task) {
        task.setCalStartDate(taskDyn.getDate("calstartdate"));
        task.setCalEndDate(taskDyn.getDate("calenddate"));
        // Counters are read with getInt, matching the int values written by
        // setCalTaskDynAttribute.
        task.setTotalAttFile(taskDyn.getInt("totalattfile"));
        task.setRunAttFile(taskDyn.getInt("runattfile"));
        task.setSucceedAttFile(taskDyn.getInt("succeedattfile"));
        task.setFailedAttFile(taskDyn.getInt("failedattfile"));
        task.setNotRunAttFile(taskDyn.getInt("notrunattfile"));
        task.setTotalAttPerson(taskDyn.getInt("totalattperson"));
        task.setRunAttPerson(taskDyn.getInt("runattperson"));
        task.setSucceedAttPerson(taskDyn.getInt("succeedattperson"));
        task.setFailedAttPerson(taskDyn.getInt("failedattperson"));
        task.setNotRunAttPerson(taskDyn.getInt("notrunattperson"));
    }

    /**
     * Writes all ten counters, including the two totals, which only this setter covers.
     */
    default void setCalSubTaskDynCoreAttribute(WTCCalSubTaskEntity subTask, DynamicObject subTaskDyn) {
        //设置计算任务子任务的核心字段
        subTaskDyn.set("totalattfile", subTask.getTotalAttFile());
        subTaskDyn.set("runattfile", subTask.getRunAttFile());
        subTaskDyn.set("succeedattfile", subTask.getSucceedAttFile());
        subTaskDyn.set("failedattfile", subTask.getFailedAttFile());
        subTaskDyn.set("notrunattfile", subTask.getNotRunAttFile());
        subTaskDyn.set("totalattperson", subTask.getTotalAttPerson());
        subTaskDyn.set("runattperson", subTask.getRunAttPerson());
        subTaskDyn.set("succeedattperson", subTask.getSucceedAttPerson());
        subTaskDyn.set("failedattperson", subTask.getFailedAttPerson());
        subTaskDyn.set("notrunattperson", subTask.getNotRunAttPerson());
    }

    default void setCalSubTaskDynInfoAttribute(WTCCalSubTaskEntity subTask, DynamicObject subTaskDyn) {
        //处理desc,info类字段
        // 设置计算任务子任务的非核心字段
        subTaskDyn.set("runattfile", subTask.getRunAttFile());
        subTaskDyn.set("succeedattfile", subTask.getSucceedAttFile());
        subTaskDyn.set("failedattfile", subTask.getFailedAttFile());
        subTaskDyn.set("notrunattfile", subTask.getNotRunAttFile());
        subTaskDyn.set("runattperson", subTask.getRunAttPerson());
        subTaskDyn.set("succeedattperson", subTask.getSucceedAttPerson());
        subTaskDyn.set("failedattperson", subTask.getFailedAttPerson());
        subTaskDyn.set("notrunattperson", subTask.getNotRunAttPerson());
    }

    /**
     * Reads back all ten counters that the core setter writes.
     */
    default void setCalSubTaskAttribute(DynamicObject subTaskDyn, WTCCalSubTaskEntity subTask) {
        subTask.setTotalAttFile(subTaskDyn.getInt("totalattfile"));
        subTask.setRunAttFile(subTaskDyn.getInt("runattfile"));
        subTask.setSucceedAttFile(subTaskDyn.getInt("succeedattfile"));
        subTask.setFailedAttFile(subTaskDyn.getInt("failedattfile"));
        subTask.setNotRunAttFile(subTaskDyn.getInt("notrunattfile"));
        subTask.setTotalAttPerson(subTaskDyn.getInt("totalattperson"));
        subTask.setRunAttPerson(subTaskDyn.getInt("runattperson"));
        subTask.setSucceedAttPerson(subTaskDyn.getInt("succeedattperson"));
        subTask.setFailedAttPerson(subTaskDyn.getInt("failedattperson"));
        subTask.setNotRunAttPerson(subTaskDyn.getInt("notrunattperson"));
    }
}
