/*
 * Tests the sharded-task flow of WTCShardingAbleTask, with all state kept in the platform's task
 * tables and fetched through TaskRepositoryImpl. The first test shards a two-person request with
 * WTCDistributeTaskHelper and marks every sub-task FINISHED. It then saves and dispatches the
 * main-task job and polls until the main task ends. The second test sets a one-second limit, saves
 * the task without dispatching it, and waits past the limit. It then calls a subclass directly
 * with hand-built shard parameters and checks that the business hook was never reached.
 */
package kd.wtc.wtbs.business.task.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.TaskRepository;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;

public class WTCShardingAbleTaskTest {

    /**
     * Used as the request category and as every category argument, so sub-tasks, the main task and
     * shards are all looked up under the same key.
     */
    private static final String TIE = "wtte_tie";

    /** T3: shards whose business already ended (sub-tasks FINISHED by an earlier run) are closed without re-running, and the main task ends. */
    @Test
    public void bizEndedShardsCloseTheMainTask() throws Exception {
        // Both tests act as user 1001; the second test passes the same id again as creatorId.
        RequestContext.get().setCurrUserId(1001L);
        // Two rows (persons 1 and 2, file ids 101/102, bo ids 201/202) give the 2 dispatch
        // requests, 2 finished shards and 2 detail rows asserted below.
        List<Map<String, Object>> detail = new ArrayList<>();
        for (long p = 1; p <= 2; p++) {
            Map<String, Object> row = new HashMap<>();
            row.put("attPersonId", p);
            row.put("attFileId", 100L + p);
            row.put("attFileBoId", 200L + p);
            detail.add(row);
        }
        WTCTaskRequestStd req = new WTCTaskRequestStd();
        req.setTaskId(ID.genLongId());
        req.setCategory(TIE);
        req.setSource("1");
        req.setVersion("v1");
        // 50 months: one detail per shard
        req.setStartDate(new Date(120, 0, 1));
        req.setEndDate(new Date(124, 1, 1));
        req.setDetail(detail);
        // An average of 100000 records per month is saved before sharding; with the date range it
        // is the setup under which two dispatch requests are expected.
        HRBaseServiceHelper stat = new HRBaseServiceHelper("wtbs_sysstat");
        DynamicObject s = stat.generateEmptyDynamicObject();
        s.set("key", "recordCountAvgMonth");
        s.set("content", "100000");
        stat.saveOne(s);
        // A calculation-result row carrying the task id is saved before sharding, so it is in
        // place when the shards and main task run.
        HRBaseServiceHelper calResult = new HRBaseServiceHelper("wtte_calresult");
        DynamicObject c = calResult.generateEmptyDynamicObject();
        c.set("taskid", req.getTaskId());
        calResult.saveOne(c);

        List<WTCTaskDispatchRequest> dispatchReqs = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(req);
        assertEquals(2, dispatchReqs.size());
        // Every sub-task is moved to FINISHED before the main-task job exists, so the main task
        // only meets shards whose business has already ended.
        for (WTCCalSubTaskEntity sub : WTCTaskServiceHelper.batchLoadSubTaskByTaskId(TIE, req.getTaskId(), null)) {
            WTCTaskServiceHelper.transferToSpecialStateSub(sub.getId(), req.getTaskId(), WTCSubTaskStatus.FINISHED, TIE);
        }
        JobInfo job = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(req, dispatchReqs);
        // The job params are saved as the task record before dispatch, so the record is in place
        // when the job runs.
        WTCDistributeTaskHelper.saveTask(job.getParams());
        ScheduleServiceHelper.dispatch(job);

        TaskRepository repo = TaskRepositoryImpl.getInstance();
        MainTask mt = null;
        // Polls up to 200 times at 100 ms, about 20 seconds, and stops as soon as the loaded main
        // task reports an end status.
        for (int i = 0; i < 200 && (mt == null || !mt.getTaskStatus().isEnd()); i++) {
            Thread.sleep(100);
            mt = repo.loadMT(req.getTaskId(), TIE);
        }
        assertEquals(WTCTaskStatus.ALL_FINISHED, mt.getTaskStatus());
        assertEquals(2, mt.getFinishedShardingTask());
        // the business was not run again: the details stay as the sharding left them
        DynamicObject[] details = new HRBaseServiceHelper("wtte_tietaskdetail").query(new QFilter[]{new QFilter("taskid", "=", req.getTaskId())});
        assertEquals(2, details.length);
        assertEquals("ACCOUNTING", details[0].getString("taskdetailstate"));
    }

    /** T3: a shard that starts after its main task's time limit is ended as terminated before its business runs. */
    @Test
    public void shardStartedAfterTheTimeLimitDoesNotRunItsBusiness() throws Exception {
        RequestContext.get().setCurrUserId(1001L);
        Map<String, Object> row = new HashMap<>();
        row.put("attPersonId", 9L);
        row.put("attFileId", 109L);
        row.put("attFileBoId", 209L);
        WTCTaskRequestStd req = new WTCTaskRequestStd();
        req.setTaskId(ID.genLongId());
        req.setCategory(TIE);
        req.setSource("1");
        req.setVersion("v1");
        // A one-second limit and no date range; the single row gives one shard.
        req.setTimeoutInSecond(1);
        req.setDetail(new ArrayList<>(Collections.singletonList(row)));
        HRBaseServiceHelper calResult = new HRBaseServiceHelper("wtte_calresult");
        DynamicObject c = calResult.generateEmptyDynamicObject();
        c.set("taskid", req.getTaskId());
        calResult.saveOne(c);
        List<WTCTaskDispatchRequest> dispatchReqs = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(req);
        // saveTask returns the main-task record id, which is the key queryST needs; the request's
        // own task id is still passed below as mainTaskId.
        long mtId = WTCDistributeTaskHelper.saveTask(WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(req, dispatchReqs).getParams());
        TaskRepository repo = TaskRepositoryImpl.getInstance();
        DynamicObject st = repo.queryST(mtId, null, "id,bizsubtaskid").get(0);
        // 1200 ms is past the 1-second limit, so the shard starts after its main task's time
        // limit.
        Thread.sleep(1200);

        // The shard row id goes in as WTCShardingTaskId and its bizsubtaskid as subTaskId; index 0
        // of 1 marks the only shard.
        Map<String, Object> params = new HashMap<>();
        params.put("WTCShardingTaskId", st.getLong("id"));
        params.put("category", TIE);
        params.put("mainTaskId", req.getTaskId());
        params.put("subTaskId", st.getLong("bizsubtaskid"));
        params.put("creatorId", 1001L);
        params.put("index", 0);
        params.put("numOfSharding", 1);
        StopOnTerminatedTask task = new StopOnTerminatedTask();
        // Calls the base class's Map-based entry point, not the overridden business hook; ran
        // stays false unless that hook is reached.
        task.execute(RequestContext.get(), params);
        assertFalse(task.ran);
        // The shard is reloaded by its row id to read the status written during the call.
        assertEquals(WTCSubTaskStatus.TERMINATED, repo.loadST(st.getLong("id")).getSubTaskStatus());
    }

    /**
     * Records whether the business hook ran; the outer test reads the private field directly,
     * which a nested class allows.
     */
    private static class StopOnTerminatedTask extends WTCShardingAbleTask {
        private boolean ran;

        @Override
        protected void execute(RequestContext requestContext, WTCTaskParam taskParam) {
            ran = true;
        }

        /**
         * Answers false when asked about a sub-task terminated before execute; the test shows that
         * with this answer the business hook is skipped.
         */
        @Override
        protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
            return false;
        }
    }
}
