/*
 * Keeps the wtte_calresult record of a tie task in step with the task lifecycle, and tunes how the
 * task is monitored. At boot and at end, the task state is changed first. The calculation result
 * is then given calstatus from the business status and a coarse tietaskstatus from four status
 * sets, and saved. On a restart, and after each measure round, the task's counts are rebuilt from
 * its subtasks through the wtte_tie repository. All three subtask failure events free the
 * subtask's concurrency entries under WTTE_TIE; a crash also resets the subtask to NEW.
 */
package kd.wtc.wtbs.business.task.base.biz;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.base.TaskMonitorConfig;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * description: 计算结果 wtte_calresult 状态信息更新
 */
public class TieTaskStatusCallBack implements MainTaskLifeCycleCallBack {


    /**
     * These sets map lifecycle statuses to codes; for example, NEW and RUNNING both become
     * RUNNING, and ALL_ERROR becomes FINISHED.
     */
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_RUNNING = Sets.newHashSet(WTCTaskStatus.NEW, WTCTaskStatus.RUNNING);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_FINISHED = Sets.newHashSet(WTCTaskStatus.PARTIALLY_FINISHED,
            WTCTaskStatus.ALL_FINISHED, WTCTaskStatus.ALL_ERROR);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_TERMINATING = Collections.singleton(WTCTaskStatus.TERMINATING);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_TERMINATED = Sets.newHashSet(WTCTaskStatus.TERMINATED);

    @Override
    public TaskMonitorConfig beforeMainTaskBoot() {
        return getTaskMonitorConfig();
    }

    @Override
    public TaskMonitorConfig getTaskMonitorConfig() {
        // A new anonymous config is made on each call: crashed subtasks are not always retried,
        // and there are at most 4 retries.
        return new TaskMonitorConfig() {
            @Override
            public boolean alwaysRetryWhenSTECrashed() {
                return false;
            }

            @Override
            public int maxRetryTimes() {
                return 4;
            }
        };
    }

    @Override
    public void onMainTaskBootSuccess(MainTask mainTask, boolean restart) {
        WTCTaskStateTransfer.transferToSpecialState(mainTask.getBizTaskId(),
                WTCTaskStatus.RUNNING, mainTask.getCategory());
        statusChangeCallBack(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, mainTask.getCategory());

        // 任务重启时，按子任务重新统计任务
        if (restart) {
            // The repository is looked up by the fixed wtte_tie category, not by
            // mainTask.getCategory().
            WTCCalTaskRepository repository = (WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository("wtte_tie");
            WTCCalTaskEntity task = (WTCCalTaskEntity) repository.loadTaskByTaskId(mainTask.getBizTaskId(), null);
            List<WTCSubTaskEntity> subTaskList =
                    repository.batchLoadSubTaskByTaskId(task.getTaskId(), null);
            // When a restarted task has no subtasks, the statistics step and the task update are
            // both skipped.
            if (!subTaskList.isEmpty()) {
                // Passes true here, while onMeasureOneTimeEnd passes false for the same statistics
                // call.
                WTCTaskStateTransfer.statisticsTask(subTaskList, task, true);
                repository.updateTask(task);
            }
        }
    }

    @Override
    public Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList) {
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, wtcTaskStatus, category);
        statusChangeCallBack(bizTaskId, wtcTaskStatus, category);
        return null;
    }

    private void statusChangeCallBack(Long taskId, WTCTaskStatus wtcTaskStatus, String category) {
        // A fresh DAO for wtte_calresult is built on each call, and one record is loaded by
        // taskid.
        HRBaseServiceHelper calResultDao = new HRBaseServiceHelper("wtte_calresult");
        DynamicObject calBusinessDyn = calResultDao.loadDynamicObject(new QFilter[]{new QFilter("taskid", "=", taskId)});
        setCalTaskStatus(taskId, calBusinessDyn, category);
        setTieTaskStatus(wtcTaskStatus, calBusinessDyn);
        calResultDao.updateOne(calBusinessDyn);
    }

    /**
     * The sets are checked in order. A status in none of them writes null to tietaskstatus.
     */
    private void setTieTaskStatus(WTCTaskStatus wtcTaskStatus, DynamicObject calBusinessDyn) {
        String statusCode = null;
        if (TIE_TASK_STATUS_RUNNING.contains(wtcTaskStatus)) {
            statusCode = "RUNNING";
        } else if (TIE_TASK_STATUS_FINISHED.contains(wtcTaskStatus)) {
            statusCode = "FINISHED";
        } else if (TIE_TASK_STATUS_TERMINATING.contains(wtcTaskStatus)) {
            statusCode = "TERMINATING";
        } else if (TIE_TASK_STATUS_TERMINATED.contains(wtcTaskStatus)) {
            statusCode = "TERMINATED";
        }
        calBusinessDyn.set("tietaskstatus", statusCode);
    }

    private void setCalTaskStatus(Long taskId, DynamicObject calBusinessDyn, String category) {
        WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum =
                WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(category, taskId);
        calBusinessDyn.set("calstatus", wtcTaskBusinessStatusEnum.getSign());
    }

    @Override
    public void onMeasureOneTimeEnd(long bizTaskId, int curProgress) {
        WTCCalTaskRepository repository = (WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository("wtte_tie");
        WTCCalTaskEntity task = (WTCCalTaskEntity) repository.loadTaskByTaskId(bizTaskId, null);
        List<WTCSubTaskEntity> subTaskList =
                repository.batchLoadSubTaskByTaskId(bizTaskId, null);
        WTCTaskStateTransfer.statisticsTask(subTaskList, task, false);
        repository.updateTask(task);
    }

    @Override
    public void onShardingTaskReportEx(long bizTaskId, long bizSubTaskId, String cause) {
        TaskConcurrencyCtrlHelper.getInstance()
                .deleteBySubTaskIds(TaskCategoryEnum.WTTE_TIE.getCode(), Collections.singletonList(bizSubTaskId));
    }

    @Override
    public void onShardingTaskCrash(long bizTaskId, long bizSubTaskId) {
        TaskConcurrencyCtrlHelper.getInstance()
                .deleteBySubTaskIds(TaskCategoryEnum.WTTE_TIE.getCode(), Collections.singletonList(bizSubTaskId));
        // 子任务重置为新建状态
        WTCTaskStateTransfer.transferToSpecialStateSub(bizSubTaskId, bizTaskId, WTCSubTaskStatus.NEW, TaskCategoryEnum.WTTE_TIE.getCode());
    }

    @Override
    public void onShardingTaskBeJudgedError(long bizTaskId, long bizSubTaskId) {
        TaskConcurrencyCtrlHelper.getInstance()
                .deleteBySubTaskIds(TaskCategoryEnum.WTTE_TIE.getCode(), Collections.singletonList(bizSubTaskId));
    }
}
