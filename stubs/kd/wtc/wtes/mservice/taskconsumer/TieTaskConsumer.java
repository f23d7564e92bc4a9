// Stand-in for the platform class kd.wtc.wtes.mservice.taskconsumer.TieTaskConsumer: the wtes executor of one wtte_tie shard; walks the shard's details, marks each done (SUCCESS when its attendance file is stored in wtp_attfilebase, else FAIL), sums the sub-task and reports progress; a sub-task whose record has already ended is business-ended. The executors of the other calculating categories (wtte_qttie, wtpm_match) do the same on their own task records.
package kd.wtc.wtes.mservice.taskconsumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieCalTaskDetail;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;

public class TieTaskConsumer extends WTCShardingAbleTask {

    // time one detail's calculation takes here (ms); the host part may set it to watch a task while it runs
    private static final String DETAIL_MILLIS = "kd.wtc.wtes.tie.detailMillis";

    private final String category;

    public TieTaskConsumer() {
        this("wtte_tie");
    }

    protected TieTaskConsumer(String category) {
        this.category = category;
    }

    @Override
    protected void execute(RequestContext requestContext, WTCTaskParam taskParam) {
        long taskId = taskParam.getMainTaskId();
        long subTaskId = taskParam.getTaskId();
        List<Object> shardingDetails = taskParam.getTaskShardingDetails();
        HRBaseServiceHelper fileDao = new HRBaseServiceHelper("wtp_attfilebase");
        long detailMillis = Long.getLong(DETAIL_MILLIS, 0L);
        List<WTCCalTaskDetailEntity> details = new ArrayList<>(shardingDetails.size());
        int failed = 0;
        for (Object obj : shardingDetails) {
            if (WTCShardingTaskHelper.isStop(subTaskId)) {
                WTCShardingTaskHelper.stop(category + " task " + taskId + " terminated");
            }
            WTCTaskCalShardingDetail shardingDetail = (WTCTaskCalShardingDetail) obj;
            TieCalTaskDetail detail = new TieCalTaskDetail();
            detail.setTaskId(taskId);
            detail.setSubTaskId(subTaskId);
            detail.setAttPersonId(shardingDetail.getAttPersonId());
            detail.setAttFileId(shardingDetail.getAttFileId());
            detail.setAttFileBoId(shardingDetail.getAttFileBoId());
            detail.setRealCalStartDate(new Date());
            if (fileDao.queryOne(shardingDetail.getAttFileId()) != null) {
                detail.setTaskDetailState(WTCTaskDetailStatus.SUCCESS);
            } else {
                failed++;
                detail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                detail.setExInfo("attendance file " + shardingDetail.getAttFileId() + " not found");
            }
            detail.setRealCalEndDate(new Date());
            details.add(detail);
            sleep(detailMillis);
            WTCShardingTaskHelper.reportProgress(subTaskId, details.size() * 100 / shardingDetails.size());
        }
        WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(details, category);
        WTCCalSubTaskEntity subTask = WTCTaskServiceHelper.loadSubTaskById(category, subTaskId);
        WTCTaskServiceHelper.sumAttPersonCalSubTask(details, subTask);
        subTask.setSubTaskStatus(failed == 0 ? WTCSubTaskStatus.FINISHED : WTCSubTaskStatus.ERROR);
        WTCTaskServiceHelper.updateTaskSub(category, subTask);
        if (failed > 0) {
            throw new KDBizException(failed + " attendance file(s) of sub-task " + subTaskId + " failed");
        }
    }

    // the business of a sub-task is done once its sub-task record has ended (e.g. a run whose executor was lost afterwards)
    @Override
    protected boolean isBizEnd(long subTaskId) {
        return WTCTaskServiceHelper.loadSubTaskById(category, subTaskId).getSubTaskStatus().isEnd();
    }

    private static void sleep(long millis) {
        if (millis <= 0) {
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
