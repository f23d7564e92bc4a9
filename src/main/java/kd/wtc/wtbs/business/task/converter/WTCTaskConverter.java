/*
 * Maps task and sub-task entities to and from platform DynamicObject records through fixed field
 * names such as "taskid" and "startdate". The transfer methods write into a DynamicObject the
 * caller already holds, and the convert methods build a new object. The default helpers do the
 * field copying. getDynByEntityNumber creates an empty record from entity metadata, and each write
 * helper has a matching read helper. Sub-task writing is split into core fields (id, taskid,
 * index) and info fields (dates, status, refresh time), so either group can be written on its own.
 */
package kd.wtc.wtbs.business.task.converter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

/**
 * 任务转换器接口
 * 提供两种转换方式供子类设定：
 * 1.transfer方式供提前实例化的DynamicObject写入属性
 * 2.convert方式用于生成新类
 */
public interface WTCTaskConverter extends WTCTaskGenerator {

    /**
     * Truncation length that setTaskDynAttribute applies to the "errcause" field through
     * trimString.
     */
    int DEFAULT_STR_LEN = 200;

    /**
     * 将 task 核心属性 转移赋值到 taskDyn
     */
    void transferTaskAttribute(WTCTaskEntity task, DynamicObject taskDyn, boolean transferID);

    /**
     * 将 TaskInfo 转化成 TaskDynamicObject
     */
    DynamicObject convert2TaskDyn(WTCTaskEntity task, String taskEntityNumber);

    /**
     * 将 TaskDynamicObject 转化成 TaskInfo
     */
    WTCTaskEntity convert2Task(DynamicObject taskDyn);

    /**
     * 将 TaskRequest 转化成 TaskInfo
     */
    WTCTaskEntity convert2Task(WTCTaskRequest request);

    /**
     * 将子任务属性赋值到SubTaskDynamicObject中
     *
     * @param subTask    子任务
     * @param subTaskDyn 子任务DynamicObject
     * @param transferID 是否复制ID
     */
    void transferSubTaskAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn, boolean transferID);

    /**
     * 将子任务核心属性赋值到SubTaskDynamicObject中
     *
     * @param subTask    子任务
     * @param subTaskDyn 子任务DynamicObject
     * @param transferID 是否复制ID
     */
    void transferSubTaskCoreAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn, boolean transferID);

    /**
     * 将子任务详情属性赋值到SubTaskDynamicObject中
     *
     * @param subTask    子任务
     * @param subTaskDyn 子任务DynamicObject
     */
    void transferSubTaskInfoAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn);

    /**
     * 将 WTCSubTaskEntity 的属性转换到 SubTaskDyn 中
     */
    DynamicObject convert2SubTaskDyn(WTCSubTaskEntity subTask, String subTaskEntityNumber);

    /**
     * 将 SubTaskDyn 的属性转换到 WTCSubTaskEntity 中
     */
    WTCSubTaskEntity convert2SubTask(DynamicObject subTaskDyn);

    /**
     * 将 WTCShardingTask 的属性转换到 WTCSubTaskEntity 中
     *
     * @param shardingTask 任务分片
     * @return 子任务
     */
    WTCSubTaskEntity convert2SubTask(WTCShardingTask shardingTask);

    /**
     * 将 分片 和 任务处理器请求 转换到 WTCTaskDispatchRequest
     *
     * @param sharding 任务分片
     * @param request  任务处理器请求
     * @return 任务分发器的请求体
     */
    WTCTaskDispatchRequest convert2WTCTaskDispatchRequest(WTCShardingTask sharding, WTCTaskRequest request);

    /**
     * 截断字符串
     * eg:
     * trimString("hello world",5) -> he...
     * trimString("hello world",8) -> hello...
     * trimString("hello world",2) -> he
     *
     * @param str 源字符串
     * @param len 保留长度
     * @return 截断后的字符串
     */
    default String trimString(String str, int len) {
        // Null and empty input come back unchanged, so callers may pass an unset error cause.
        if (str == null || str.length() == 0) {
            return str;
        }

        // A string whose length equals len also passes through untouched; truncation starts only
        // when the string is strictly longer.
        if (str.length() <= len) {
            return str;
        }

        // A negative len reaches substring and throws StringIndexOutOfBoundsException, because the
        // length check above never returns for it.
        StringBuilder builder = new StringBuilder(str.substring(0, len));

        // The last three kept characters become dots, so the result is exactly len long, e.g.
        // "hello world" with len 8 gives "hello" plus "...". When len is below 3 there is no room
        // for the dots and the string is simply cut, e.g. len 2 gives "he".
        if (len >= 3) {
            builder.setCharAt(len - 1, '.');

            builder.setCharAt(len - 2, '.');

            builder.setCharAt(len - 3, '.');
        }

        return builder.toString();
    }

    /**
     * 通过实体标识获取实体动态对象
     */
    default DynamicObject getDynByEntityNumber(String entityNumber) {
        // The returned object is empty and has only the type's structure; the set helpers below
        // must fill it before it is useful.
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        return new DynamicObject(entityType);
    }

    /**
     * 设置任务核心属性
     *
     * @param task       任务对象
     * @param taskDyn    任务动态对象
     * @param setID      是否设置ID
     */
    default void setTaskDynAttribute(WTCTaskEntity task, DynamicObject taskDyn, boolean setID) {

        // When setID is false, the id already held by taskDyn is left as it is, so an existing
        // record can be refreshed without replacing its key.
        if (setID) {
            taskDyn.set("id", task.getId());
        }
        taskDyn.set("number", task.getNumber());
        taskDyn.set("name", task.getName());
        taskDyn.set("taskid", task.getTaskId());
        taskDyn.set("version", task.getVersion());
        // Source and status are stored as their code strings, which requires getSource() and
        // getTaskStatus() to be non-null here. setTaskAttribute turns the codes back into values
        // with from().
        taskDyn.set("source", task.getSource().code);
        taskDyn.set("category", task.getCategory());
        taskDyn.set("hassubtask", task.isHasSubTask());
        taskDyn.set("startdate", task.getStartDate());
        taskDyn.set("enddate", task.getEndDate());
        taskDyn.set("taskstatus", task.getTaskStatus().code);
        taskDyn.set("timecost", task.getTimeCost());
        taskDyn.set("taskdesc", task.getTaskDesc());
        // The error cause is written twice: a copy trimmed to DEFAULT_STR_LEN characters into
        // "errcause" and the full text into "errcause_tag". Only "errcause_tag" is read back.
        taskDyn.set("errcause", trimString(task.getErrCause(), DEFAULT_STR_LEN));
        taskDyn.set("errcause_tag", task.getErrCause());
        taskDyn.set("totalsubtask", task.getTotalSubTask());
        taskDyn.set("finishedsubtask", task.getFinishedSubTask());
        taskDyn.set("refreshtime", task.getRefreshTime());
        taskDyn.set("progress", task.getProgress());
        taskDyn.set("creator", task.getCreatorId());
        taskDyn.set("createtime", task.getCreateTime());
    }

    /**
     * 设置任务核心属性
     *
     * @param taskDyn    任务动态对象
     * @param task       任务对象
     */
    default void setTaskAttribute(DynamicObject taskDyn, WTCTaskEntity task) {
        // Inverse of setTaskDynAttribute, reading each field under the same name it was written
        // with.
        task.setId(taskDyn.getLong("id"));

        task.setNumber(taskDyn.getString("number"));

        task.setName(taskDyn.getString("name"));

        task.setTaskId(taskDyn.getLong("taskid"));

        task.setVersion(taskDyn.getString("version"));

        // Reverses the code mapping used on the write side, so the stored strings must be codes
        // that WTCSource.from accepts.
        task.setSource(WTCSource.from(taskDyn.getString("source")));

        task.setCategory(taskDyn.getString("category"));

        task.setHasSubTask(taskDyn.getBoolean("hassubtask"));

        task.setStartDate(taskDyn.getDate("startdate"));

        task.setEndDate(taskDyn.getDate("enddate"));

        task.setTaskStatus(WTCTaskStatus.from(taskDyn.getString("taskstatus")));

        task.setTimeCost(taskDyn.getLong("timecost"));

        task.setTaskDesc(taskDyn.getString("taskdesc"));
        // do not use err_cause
        task.setErrCause(taskDyn.getString("errcause_tag"));

        task.setTotalSubTask(taskDyn.getInt("totalsubtask"));

        task.setFinishedSubTask(taskDyn.getInt("finishedsubtask"));

        task.setRefreshTime(taskDyn.getDate("refreshtime"));

        task.setProgress(taskDyn.getBigDecimal("progress"));

        // The write side sets "creator" from the id value, and the read side fetches that id back
        // through the dotted "creator.id" path.
        task.setCreatorId(taskDyn.getLong("creator.id"));

        task.setCreateTime(taskDyn.getDate("createtime"));

    }

    /**
     * 设置子任务条目详情属性
     *
     * @param subTask    子任务
     * @param subTaskDyn 子任务DynamicObject
     */
    default void setSubTaskDynInfoAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn) {
        // A null start date is skipped rather than written, so a value already stored in
        // subTaskDyn survives. The end date below is written even when it is null.
        if (null != subTask.getStartDate()) { // 任务还有可能处于待开始状态
            subTaskDyn.set("startdate", subTask.getStartDate());
        }
        subTaskDyn.set("enddate", subTask.getEndDate());
        // The status is stored as its code, so getSubTaskStatus() must be non-null when this runs.
        subTaskDyn.set("subtaskstatus", subTask.getSubTaskStatus().getCode());
        subTaskDyn.set("refreshtime", subTask.getRefreshTime());
    }

    /**
     * 设置子任务条目核心属性
     *
     * @param subTask    子任务
     * @param subTaskDyn 子任务DynamicObject
     * @param setID      是否设置ID
     */
    default void setSubTaskDynCoreAttribute(WTCSubTaskEntity subTask, DynamicObject subTaskDyn, boolean setID) {
        // As with tasks, a false setID keeps the id subTaskDyn already has.
        if (setID) {
            subTaskDyn.set("id", subTask.getId());
        }
        subTaskDyn.set("taskid", subTask.getTaskId());
        subTaskDyn.set("index", subTask.getIndex());
    }

    /**
     * 设置子任务核心属性
     *
     * @param subTaskDyn 子任务DynamicObject
     * @param subTask    子任务
     */
    default void setSubTaskAttribute(DynamicObject subTaskDyn, WTCSubTaskEntity subTask) {
        // Reads back the fields that setSubTaskDynCoreAttribute and setSubTaskDynInfoAttribute
        // write, combining both groups in one pass.
        subTask.setId(subTaskDyn.getLong("id"));
        subTask.setTaskId(subTaskDyn.getLong("taskid"));
        subTask.setStartDate(subTaskDyn.getDate("startdate"));
        subTask.setEndDate(subTaskDyn.getDate("enddate"));
        // The stored status code is turned back into a WTCSubTaskStatus through from().
        subTask.setSubTaskStatus(WTCSubTaskStatus.from(subTaskDyn.getString("subtaskstatus")));
        subTask.setRefreshTime(subTaskDyn.getDate("refreshtime"));
        subTask.setIndex(subTaskDyn.getInt("index"));
    }
}
