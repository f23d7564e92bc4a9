/*
 * Keeps a match task's stored status in step with its lifecycle. At boot success and at task end,
 * the task is first moved to a state: RUNNING at boot, or the status that was passed in at end.
 * statusChangeCallBack then writes the task's business status sign into the task record's
 * matchstatus field. After that, the task's wtpm_matchresult record is loaded and saved back
 * without edits. Accepting termination only moves the state to TERMINATING.
 */
package kd.wtc.wtbs.business.task.base.biz;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

/**
 * description: 匹配任务状态回调，更新任务的匹配状态并重新保存匹配结果 <br>
 */
public class MatchTaskStatusCallBack implements MainTaskLifeCycleCallBack {

    @Override
    public Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList) {
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, wtcTaskStatus, category);
        statusChangeCallBack(bizTaskId, WTCTaskInstanceHelper.getRepository(category), category);
        // 重新保存匹配结果
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_matchresult");
        // Only one match-result record is loaded, filtered by its task reference equal to
        // bizTaskId.
        DynamicObject resultDy = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("task.id", "=", bizTaskId)});
        serviceHelper.updateOne(resultDy);
        // Gives back no result map to the caller.
        return null;
    }

    /**
     * The repository must be a WTCCalTaskRepository, or the cast below throws ClassCastException;
     * both callers pass the repository found for the task's own category.
     */
    public void statusChangeCallBack(Long taskId, WTCTaskRepository repository, String category) {
        WTCCalTaskRepository matchRepository = (WTCCalTaskRepository) repository;
        DynamicObject dyn = matchRepository.loadTaskDynByTaskId(taskId, null);
        WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum =
                WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(category, taskId);
        // The stored value is the enum's sign, not the enum itself.
        dyn.set("matchstatus", wtcTaskBusinessStatusEnum.getSign());
        matchRepository.updateTaskDyn(dyn);
    }

    @Override
    public void onMainTaskBootSuccess(MainTask mainTask) {
        WTCTaskStateTransfer.transferToSpecialState(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, mainTask.getCategory());
        statusChangeCallBack(mainTask.getBizTaskId(), WTCTaskInstanceHelper.getRepository(mainTask.getCategory()), mainTask.getCategory());
        // 重新保存匹配结果
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_matchresult");
        DynamicObject resultDy = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("task.id", "=", mainTask.getBizTaskId())});
        serviceHelper.updateOne(resultDy);

    }

    @Override
    public void onAcceptTerminating(Long bizTaskId, String category) {
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, WTCTaskStatus.TERMINATING, category);
    }
}
