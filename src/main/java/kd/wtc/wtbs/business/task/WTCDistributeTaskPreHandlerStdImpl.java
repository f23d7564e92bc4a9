/*
 * Builds the attendance-calculation records when a task is split into shards. Before the sub-tasks
 * are saved, each shard's detail rows become task-detail entities tagged with that shard's task
 * and sub-task ids, and all of them are saved in one batch. When the task is summarised, file and
 * person counts are summed over the sub-tasks onto the main task, its progress counters are zeroed
 * and the request's period is copied in. The converter, repository, task, request and sub-tasks
 * are cast to calculation-specific types, so other types throw ClassCastException.
 */
package kd.wtc.wtbs.business.task;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.converter.std.WTCCalTaskConverter;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

/**
 * 任务分片接口实现
 */
public class WTCDistributeTaskPreHandlerStdImpl extends WTCDistributeTaskPreHandlerImpl {

    /**
     * 保存子任务前
     * @param shardingTaskList 分片结果列表
     * @param subTaskList 分片子任务列表
     */
    @Override
    public void beforeBatchSaveSubTask(List<WTCShardingTask> shardingTaskList, List<WTCSubTaskEntity> subTaskList) {
        // Sized by shard count only; a shard can add several details, and the ArrayList grows as
        // needed.
        List<WTCCalTaskDetailEntity> taskDetailList = new ArrayList<>(shardingTaskList.size());
        for (WTCShardingTask sharding : shardingTaskList) {
            // Read once per shard so every detail converted from this shard carries the same task
            // and sub-task id.
            long taskId = sharding.getTaskId();
            long subTaskId = sharding.getSubTaskId();
            // 转换分片明细为考勤任务明细实体
            List<WTCCalTaskDetailEntity> collect = sharding.getTaskShardingDetails().stream().map(
                    shardingDetail -> ((WTCCalTaskConverter) getConverter()).convert2TaskDetail(taskId, subTaskId, shardingDetail)).collect(Collectors.toList());
            // Details from all shards are gathered here so the save below runs once; an empty
            // shard list still calls it with an empty list.
            taskDetailList.addAll(collect);
        }
        // 批量保存考勤任务明细
        ((WTCCalTaskRepository) getRepository()).batchSaveTaskDetail(taskDetailList);
    }

    /**
     * 统计任务子任务
     * @param task 任务
     * @param request 任务请求
     * @param subTaskList 子任务列表
     */
    @Override
    public void statisticsTask(WTCTaskEntity task, WTCTaskRequest request, List<WTCSubTaskEntity> subTaskList) {
        // Both casts throw ClassCastException if the caller passes a non-calculation task or
        // request.
        WTCCalTaskEntity calTask = (WTCCalTaskEntity) task;
        WTCTaskRequestStd requestStd = (WTCTaskRequestStd) request;
        // 统计主任务，开始和结束时间为空，数量为0
        int totalAttFile = 0;
        int totalAttPerson = 0;
        // Example: sub-tasks with 3 files and 2 persons, and 5 files and 4 persons, give totals of
        // 8 and 6; an empty list leaves both at 0.
        for (int i = 0; i < subTaskList.size(); i++) {
            WTCCalSubTaskEntity subTask = (WTCCalSubTaskEntity) subTaskList.get(i);
            // 子任务上记录的考勤档案数累计得到主任务的考勤档案数
            totalAttFile += subTask.getTotalAttFile();
            // 子任务考勤档案对应的考勤人员数累计得到主任务的考勤人员数
            totalAttPerson += subTask.getTotalAttPerson();
        }

        // Only the totals come from the sub-tasks; each run, succeed, failed and not-run counter
        // is overwritten with 0 whatever the task held.
        calTask.setTotalAttFile(totalAttFile);
        calTask.setRunAttFile(0);
        calTask.setSucceedAttFile(0);
        calTask.setFailedAttFile(0);
        calTask.setNotRunAttFile(0);

        calTask.setTotalAttPerson(totalAttPerson);
        //此时人员未开始执行，应只为0
        calTask.setRunAttPerson(0);
        //此时人员未开始执行，应只为0
        calTask.setSucceedAttPerson(0);
        calTask.setFailedAttPerson(0);
        calTask.setNotRunAttPerson(0);

        //任务请求的考勤期间
        calTask.setCalStartDate(requestStd.getStartDate());
        calTask.setCalEndDate(requestStd.getEndDate());
    }
}
