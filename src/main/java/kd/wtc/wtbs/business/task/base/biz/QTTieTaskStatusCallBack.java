/*
 * Keeps QT tie calculation results in step with the task lifecycle. At boot and at end, the task
 * state is changed first. Then the calculation-result record for the task is loaded through a DAO
 * chosen by the request's accountmode parameter, given a business calstatus and a coarse
 * tietaskstatus, and saved once. At end, if the request parameters hold the CLEAR_DIRTY_RECORD
 * key, every wtp_needrecalqtld row for the task is flagged deleted. When a sharding subtask
 * reports an exception, crashes or is judged in error, only that subtask's concurrency-control
 * entries under the QT_TIE category are removed.
 */
package kd.wtc.wtbs.business.task.base.biz;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * description: 计算结果状态信息更新，并按请求参数将任务相关的待重算记录标记为删除
 */
public class QTTieTaskStatusCallBack implements MainTaskLifeCycleCallBack {

    /**
     * Only the presence of this key in the request parameters matters; its value is never read.
     */
    public static final String CLEAR_DIRTY_RECORD = "CLEAR_DIRTY_RECORD";
    /**
     * These four sets fold WTCTaskStatus values into the four tietaskstatus codes; for example,
     * both PARTIALLY_FINISHED and ALL_ERROR map to FINISHED.
     */
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_RUNNING = Sets.newHashSet(WTCTaskStatus.NEW, WTCTaskStatus.RUNNING);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_FINISHED = Sets.newHashSet(WTCTaskStatus.PARTIALLY_FINISHED,
            WTCTaskStatus.ALL_FINISHED, WTCTaskStatus.ALL_ERROR);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_TERMINATING = Collections.singleton(WTCTaskStatus.TERMINATING);
    private static Set<WTCTaskStatus> TIE_TASK_STATUS_TERMINATED = Sets.newHashSet(WTCTaskStatus.TERMINATED);
    /**
     * One static DAO for wtp_needrecalqtld is shared by all instances.
     */
    public static final HRBaseServiceHelper dirtyRecord = new HRBaseServiceHelper("wtp_needrecalqtld");


    @Override
    public void onMainTaskBootSuccess(MainTask mainTask) {
        WTCTaskStateTransfer.transferToSpecialState(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, mainTask.getCategory());
        statusChangeCallBack(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, mainTask.getCategory());
    }

    @Override
    public Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList) {
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, wtcTaskStatus, category);
        statusChangeCallBack(bizTaskId, wtcTaskStatus, category);
        // The request parameter map comes from reqParamsHolder; the clean-up below runs only when
        // the caller put CLEAR_DIRTY_RECORD into it.
        Map<String, Object> paramMap = reqParamsHolder.get();
        if (paramMap.containsKey(CLEAR_DIRTY_RECORD)) {
            QFilter qFilter = new QFilter("taskid", "=", bizTaskId);
            DynamicObject[] arr = dirtyRecord.loadDynamicObjectArray(qFilter.toArray());
            // Rows are soft-deleted by setting the deleted flag and saved in one batch update, not
            // removed from storage.
            for (DynamicObject dyn : arr) {
                dyn.set("deleted", Boolean.TRUE);
            }
            dirtyRecord.update(arr);
        }
        return null;
    }


    private void statusChangeCallBack(Long taskId, WTCTaskStatus wtcTaskStatus, String category) {
        // The accountmode string picks which calculation-result DAO QTAccountModeHelper hands
        // back, so the same task id may resolve in different entities.
        Map<String, Object> params = takeReqParams();
        HRBaseServiceHelper calResultDao = QTAccountModeHelper.getDaoByAccountMode((String) params.get("accountmode"));
        statusChangeCallBack(calResultDao, taskId, wtcTaskStatus, category);
    }

    /**
     * Public entry for callers that already hold the result DAO. calstatus and tietaskstatus are
     * both set on the same loaded object, and then a single updateOne saves them.
     */
    public void statusChangeCallBack(HRBaseServiceHelper calResultDao, Long taskId, WTCTaskStatus wtcTaskStatus, String category) {
        DynamicObject calBusinessDyn = calResultDao.loadDynamicObject(new QFilter[]{new QFilter("taskid", "=", taskId)});
        setCalTaskStatus(taskId, calBusinessDyn, category);
        setTieTaskStatus(wtcTaskStatus, calBusinessDyn);
        calResultDao.updateOne(calBusinessDyn);
    }

    private void setTieTaskStatus(WTCTaskStatus wtcTaskStatus, DynamicObject calBusinessDyn) {
        String statusCode = null;
        // The sets are checked in order. A status in none of them leaves statusCode null, and null
        // is then written to tietaskstatus.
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
    public void onShardingTaskReportEx(long bizTaskId, long bizSubTaskId, String cause) {
        // Frees only this subtask's concurrency slots. The main task's state and the result record
        // are left as they are.
        TaskConcurrencyCtrlHelper.getInstance()
                .deleteBySubTaskIds(TaskCategoryEnum.QT_TIE.getCode(), Collections.singletonList(bizSubTaskId));
    }

    @Override
    public void onShardingTaskCrash(long bizTaskId, long bizSubTaskId) {
        TaskConcurrencyCtrlHelper.getInstance()
                .deleteBySubTaskIds(TaskCategoryEnum.QT_TIE.getCode(), Collections.singletonList(bizSubTaskId));
    }

    @Override
    public void onShardingTaskBeJudgedError(long bizTaskId, long bizSubTaskId) {
        TaskConcurrencyCtrlHelper.getInstance()
                .deleteBySubTaskIds(TaskCategoryEnum.QT_TIE.getCode(), Collections.singletonList(bizSubTaskId));
    }
}
