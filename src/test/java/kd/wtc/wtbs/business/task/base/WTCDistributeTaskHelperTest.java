/*
 * Runs the distributed task path of WTCDistributeTaskHelper through the platform schedule and
 * stored entities. A request is cut into shards that are saved as a main task, sub-tasks and
 * detail rows, then turned into a job, which is saved and dispatched. The tests poll the
 * TaskRepository until the main task reaches RUNNING or an end state. setUp fixes the session user
 * and org and seeds one wtbs_sysstat row, from which the shard limit of 50 details follows. The
 * tests cover sharding, full runs, failing or undispatchable shards, empty tasks, termination, and
 * runs started from a page with their progress form.
 */
package kd.wtc.wtbs.business.task.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.id.ID;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.executor.WTCInstrumentedDispatcher;
import kd.wtc.wtbs.common.lang.WTCException;

public class WTCDistributeTaskHelperTest {

    private static final String TIE = "wtte_tie";
    /**
     * One repository for all tests. loadMT is keyed by business task id and category, while the
     * count and run-record calls take the main task id.
     */
    private static final TaskRepository REPO = TaskRepositoryImpl.getInstance();

    @Before
    public void setUp() {
        RequestContext.get().setCurrUserId(1001L);
        RequestContext.get().setOrgId(100L);
        HRBaseServiceHelper stat = new HRBaseServiceHelper("wtbs_sysstat");
        // Seeded only when no statistic row exists; a row saved by an earlier test stays in place.
        if (stat.count("wtbs_sysstat", null) == 0) {
            // high punch volume last month: the hardware sharding limit falls to its floor of 50 details
            DynamicObject d = stat.generateEmptyDynamicObject();
            d.set("key", "recordCountAvgMonth");
            d.set("content", "100000");
            d.set("createtime", new Date());
            stat.saveOne(d);
        }
    }

    /**
     * Saves an attendance file for the person in org 100 with a fresh boid; callers use its id and
     * boid in detail rows and parameters.
     */
    private static DynamicObject saveFile(long attPersonId) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("boid", ID.genLongId());
        d.set("attperson", attPersonId);
        d.set("org", 100L);
        h.saveOne(d);
        return d;
    }

    /**
     * One detail entry as the sharding reads it: person, file, file bo id and org 100.
     */
    private static Map<String, Object> row(long attPersonId, long attFileId, long attFileBoId) {
        Map<String, Object> m = new HashMap<>();
        m.put("attPersonId", attPersonId);
        m.put("attFileId", attFileId);
        m.put("attFileBoId", attFileBoId);
        m.put("org", 100L);
        return m;
    }

    /**
     * Takes a 1-based month and passes the deprecated Date constructor its 1900-based year and
     * 0-based month, in the default time zone.
     */
    private static Date date(int y, int m, int d) {
        return new Date(y - 1900, m - 1, d);
    }

    /** 25 months at 50 details per shard: 2 details per shard. */
    private static WTCTaskRequestStd request(List<Map<String, Object>> detail) {
        WTCTaskRequestStd req = new WTCTaskRequestStd();
        req.setTaskId(ID.genLongId());
        req.setCategory(TIE);
        req.setAppId("wtte");
        req.setSource("1");
        req.setVersion("v1");
        req.setCreatorId(1001L);
        req.setStartDate(date(2024, 1, 1));
        req.setEndDate(date(2026, 1, 31));
        req.setDetail(detail);
        // A wtte_calresult row with the task id is saved up front, so the end callbacks have a row
        // to update.
        HRBaseServiceHelper calResult = new HRBaseServiceHelper("wtte_calresult");
        DynamicObject d = calResult.generateEmptyDynamicObject();
        d.set("taskid", req.getTaskId());
        calResult.saveOne(d);
        return req;
    }

    private static long submit(WTCTaskRequestStd req) {
        // The order is required. Sharding saves the records and slims req, and the job info is
        // built from the slimmed request and the dispatch requests. saveTask then stores the main
        // task from the job params and returns its id, before dispatch starts it.
        List<WTCTaskDispatchRequest> dispatchReqs = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(req);
        JobInfo jobInfo = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(req, dispatchReqs);
        long mtId = WTCDistributeTaskHelper.saveTask(jobInfo.getParams());
        ScheduleServiceHelper.dispatch(jobInfo);
        return mtId;
    }

    private static MainTask waitFor(long bizTaskId, boolean end) throws InterruptedException {
        return waitFor(bizTaskId, TIE, end);
    }

    private static MainTask waitFor(long bizTaskId, String category, boolean end) throws InterruptedException {
        // Polls every 50 ms for up to 20 s; a main task not yet saved loads as null and keeps the
        // loop going.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            MainTask mt = REPO.loadMT(bizTaskId, category);
            // end true waits for any end status, and false for exactly RUNNING.
            if (mt != null && (end ? mt.getTaskStatus().isEnd() : mt.getTaskStatus() == WTCTaskStatus.RUNNING)) {
                return mt;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("main task " + bizTaskId + " did not reach " + (end ? "its end" : "RUNNING"));
    }

    private static DynamicObject byTaskId(String entity, long bizTaskId) {
        // queryOne by taskid; each test saves one row per task id in the entities it reads this
        // way.
        return new HRBaseServiceHelper(entity).queryOne(new QFilter[]{new QFilter("taskid", "=", bizTaskId)});
    }

    /** T1: details grouped by person (one person has two files) are cut into shards saved as sub-tasks and detail rows; the request is slimmed. */
    @Test
    public void shardingSaveAndSlimReqStdSavesSubTasksAndDetails() {
        // Six files of five persons. At 2 details per shard, with person 3's two files kept
        // together, the persons group as {1,2}, {3}, {4,5}: 3 shards.
        WTCTaskRequestStd req = request(new ArrayList<>(Arrays.asList(row(1, 11, 111), row(2, 12, 112),
                row(3, 13, 113), row(3, 14, 114), row(4, 15, 115), row(5, 16, 116))));
        List<WTCTaskDispatchRequest> dispatchReqs = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(req);

        assertEquals(3, dispatchReqs.size());
        // Slimming empties the request's detail list and each shard's details, once they are saved
        // as rows.
        assertTrue(req.getDetail().isEmpty());
        for (WTCTaskDispatchRequest dr : dispatchReqs) {
            assertTrue(dr.getShardingTask().getTaskShardingDetails().isEmpty());
            // Every dispatch request's params carry the total shard count, 3.
            assertEquals(3, dr.removeParams().get("numOfSharding"));
        }
        DynamicObject task = byTaskId("wtte_tietask", req.getTaskId());
        // A fresh task is saved in NEW state with 6 files and 5 distinct persons.
        assertEquals(WTCTaskStatus.NEW.code, task.getString("taskstatus"));
        assertEquals(6, task.getInt("totalattfile"));
        assertEquals(5, task.getInt("totalattperson"));
        DynamicObject[] subTasks = new HRBaseServiceHelper("wtte_tiesubtask").query(new QFilter[]{new QFilter("taskid", "=", req.getTaskId())});
        assertEquals(3, subTasks.length);
        // the person with two files is kept in one shard
        DynamicObject[] p3 = new HRBaseServiceHelper("wtte_tietaskdetail").query(new QFilter[]{new QFilter("attperson", "=", 3L), new QFilter("taskid", "=", req.getTaskId())});
        assertEquals(2, p3.length);
        assertEquals(p3[0].getLong("subtaskid"), p3[1].getLong("subtaskid"));
        assertEquals(6, new HRBaseServiceHelper("wtte_tietaskdetail").count("wtte_tietaskdetail",
                new QFilter[]{new QFilter("taskid", "=", req.getTaskId())}));

        // project parameter: half the shard size, so one person per shard (the system parameters are apart)
        System.setProperty("kd.wtc.wtbs.task.tieShardingFactor", "0.5");
        try {
            assertEquals(5, WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request(new ArrayList<>(Arrays.asList(
                    row(1, 11, 111), row(2, 12, 112), row(3, 13, 113), row(3, 14, 114), row(4, 15, 115),
                    row(5, 16, 116))))).size());
        } finally {
            // Cleared in finally so later tests see the default factor even when the assertion
            // fails.
            System.clearProperty("kd.wtc.wtbs.task.tieShardingFactor");
        }

        // no sharding key configured: refused
        System.setProperty("kd.wtc.wtbs.task.shardingKeys", "[]");
        try {
            WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request(new ArrayList<>(Arrays.asList(row(6, 17, 117)))));
            fail();
        } catch (WTCException expected) {
            assertEquals("未配置分片的key", expected.getMessage());
        } finally {
            System.clearProperty("kd.wtc.wtbs.task.shardingKeys");
        }
    }

    /** T2 + T3: five files submitted in background: three shards run through the schedule and MQ, the task ends ALL_FINISHED. */
    @Test
    public void runTaskBackgroundRunsAllShardsToAllFinished() throws Exception {
        List<Long> boIds = new ArrayList<>();
        // Five persons with one file each; runTaskBackground gets only their boids and the dates
        // and builds the request itself.
        for (long p = 1; p <= 5; p++) {
            boIds.add(saveFile(p).getLong("boid"));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("attFileBoIds", boIds);
        params.put("startDate", date(2024, 1, 1));
        params.put("endDate", date(2026, 1, 31));

        BootTaskRes res = WTCDistributeTaskHelper.runTaskBackground(TIE, params);
        assertTrue(res.isSuccess());
        // runTaskBackground returns once the task is submitted, so the end must be awaited.
        MainTask mt = waitFor(res.getRequestTaskId(), true);

        assertEquals(WTCTaskStatus.ALL_FINISHED, mt.getTaskStatus());
        // Three shards again: 5 persons at 2 details per shard give 2 + 2 + 1.
        assertEquals(3, mt.getTotalShardingTask());
        assertEquals(3, mt.getFinishedShardingTask());
        // The main task's effective run record ends at progress 100.
        assertEquals(100, REPO.loadEffectiveMTRL(mt.getId()).getProgress());
        DynamicObject task = byTaskId("wtte_tietask", res.getRequestTaskId());
        assertEquals(WTCTaskStatus.ALL_FINISHED.code, task.getString("taskstatus"));
        assertEquals(5, task.getInt("succeedattperson"));
        assertEquals(3, task.getInt("finishedsubtask"));
        DynamicObject calResult = byTaskId("wtte_calresult", res.getRequestTaskId());
        // The calresult row of this task id ends with FINISHED and SUCCESS.
        assertEquals("FINISHED", calResult.getString("tietaskstatus"));
        assertEquals("SUCCESS", calResult.getString("calstatus"));

        // no file found: the form processor's error comes back, nothing is saved
        params.put("attFileBoIds", Arrays.asList(-1L));
        BootTaskRes none = WTCDistributeTaskHelper.runTaskBackground(TIE, params);
        assertTrue(none.isBizError());
        assertEquals("No attendance file to calculate.", none.getBizErrMsg());
        // A request task id is still returned, but loadMT finds no main task under it.
        assertEquals(null, REPO.loadMT(none.getRequestTaskId(), TIE));
    }

    /** T2 + T3: a card-match and a quota task started as a form would run through their executors to ALL_FINISHED; their end callbacks leave the result. */
    @Test
    public void matchAndQtTieTasksRunToTheirEnd() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("attFileBoIds", Arrays.asList(saveFile(51).getLong("boid"), saveFile(52).getLong("boid")));
        params.put("startDate", date(2025, 1, 1));
        params.put("endDate", date(2025, 1, 31));
        BootTaskRes match = WTCDistributeTaskHelper.runTaskBackground("wtpm_match", params);
        // accountmode dy is set only before the quota task starts, and the quota result is read
        // from wtte_qtdycalresult.
        params.put("accountmode", "dy");
        BootTaskRes qt = WTCDistributeTaskHelper.runTaskBackground("wtte_qttie", params);

        // Each category is passed to waitFor, since loadMT finds main tasks by business task id
        // and category.
        assertEquals(WTCTaskStatus.ALL_FINISHED, waitFor(match.getRequestTaskId(), "wtpm_match", true).getTaskStatus());
        assertEquals("SUCCESS", byTaskId("wtpm_matchtask", match.getRequestTaskId()).getString("matchstatus"));
        assertEquals(WTCTaskStatus.ALL_FINISHED, waitFor(qt.getRequestTaskId(), "wtte_qttie", true).getTaskStatus());
        DynamicObject qtResult = byTaskId("wtte_qtdycalresult", qt.getRequestTaskId());
        assertEquals("FINISHED", qtResult.getString("tietaskstatus"));
        assertEquals("SUCCESS", qtResult.getString("calstatus"));
    }

    /** T3: the shard holding a file that is not stored fails; the task ends PARTIALLY_FINISHED and the result is HALF. */
    @Test
    public void oneFailingShardGivesPartiallyFinished() throws Exception {
        DynamicObject f1 = saveFile(21);
        DynamicObject f2 = saveFile(22);
        DynamicObject f3 = saveFile(23);
        // Person 24's file id -24 has no stored row. At 2 details per shard the four persons fill
        // two shards.
        WTCTaskRequestStd req = request(new ArrayList<>(Arrays.asList(row(21, f1.getLong("id"), f1.getLong("boid")),
                row(22, f2.getLong("id"), f2.getLong("boid")), row(23, f3.getLong("id"), f3.getLong("boid")),
                row(24, -24L, 924L))));
        long mtId = submit(req);
        MainTask mt = waitFor(req.getTaskId(), true);

        assertEquals(mtId, mt.getId());
        assertEquals(WTCTaskStatus.PARTIALLY_FINISHED, mt.getTaskStatus());
        // One shard is in error, but at person level only 24 failed, so 3 persons succeeded and 1
        // failed.
        assertEquals(1, REPO.countErrorST(mtId));
        DynamicObject task = byTaskId("wtte_tietask", req.getTaskId());
        assertEquals(WTCTaskStatus.PARTIALLY_FINISHED.code, task.getString("taskstatus"));
        assertEquals(3, task.getInt("succeedattperson"));
        assertEquals(1, task.getInt("failedattperson"));
        assertEquals("HALF", byTaskId("wtte_calresult", req.getTaskId()).getString("calstatus"));
        DynamicObject failed = new HRBaseServiceHelper("wtte_tietaskdetail").queryOne(new QFilter[]{new QFilter("attperson", "=", 24L)});
        assertEquals("FAIL", failed.getString("taskdetailstate"));

        // the same task cannot be saved twice
        JobInfo again = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(req, new ArrayList<>());
        assertEquals(0L, WTCDistributeTaskHelper.saveTask(again.getParams()));
    }

    /** T2 + T3: a shard whose dispatch fails is judged failed, and the task ends instead of waiting for its time limit. */
    @Test
    public void shardThatCannotBeDispatchedEndsInError() throws Exception {
        DynamicObject f = saveFile(41);
        WTCTaskRequestStd req = request(new ArrayList<>(Arrays.asList(row(41, f.getLong("id"), f.getLong("boid")))));
        // Null params is what keeps the shard from being dispatched here.
        req.setParams(null);
        long mtId = submit(req);
        assertEquals(WTCTaskStatus.ALL_ERROR, waitFor(req.getTaskId(), true).getTaskStatus());
        assertEquals(1, REPO.countErrorST(mtId));
    }

    /** T1 + T3: an empty detail list gives no shard and the task ends ALL_FINISHED at once. */
    @Test
    public void emptyTaskEndsAllFinishedWithoutShards() throws Exception {
        WTCTaskRequestStd req = request(new ArrayList<>());
        long mtId = submit(req);
        MainTask mt = waitFor(req.getTaskId(), true);
        assertEquals(WTCTaskStatus.ALL_FINISHED, mt.getTaskStatus());
        // No details means no sub-task is saved, and the main task still ends ALL_FINISHED.
        assertEquals(0, REPO.countST(mtId));
    }

    /** T4: a task terminated while its shards run ends TERMINATED; an ended task cannot be terminated. */
    @Test
    public void terminateWhileRunningEndsTerminated() throws Exception {
        // detailMillis set to 300 keeps the shards running long enough to terminate them mid-run;
        // it is cleared in finally.
        System.setProperty("kd.wtc.wtes.tie.detailMillis", "300");
        try {
            List<Map<String, Object>> detail = new ArrayList<>();
            for (long p = 31; p <= 36; p++) {
                DynamicObject f = saveFile(p);
                detail.add(row(p, f.getLong("id"), f.getLong("boid")));
            }
            WTCTaskRequestStd req = request(detail);
            long mtId = submit(req);
            // Waits for RUNNING, not an end, so termination reaches a running task.
            waitFor(req.getTaskId(), false);
            // the boot callback marked the business task running
            assertEquals("RUNNING", byTaskId("wtte_calresult", req.getTaskId()).getString("tietaskstatus"));
            assertEquals(WTCTaskStatus.RUNNING.code, byTaskId("wtte_tietask", req.getTaskId()).getString("taskstatus"));
            assertFalse(WTCDistributeTaskHelper.isTerminated(mtId));

            // Terminates by business task id and category. The overload taking a main task id
            // returns false once the task has ended.
            WTCDistributeTaskHelper.terminateTask(req.getTaskId(), TIE);
            MainTask mt = waitFor(req.getTaskId(), true);

            assertEquals(WTCTaskStatus.TERMINATED, mt.getTaskStatus());
            assertTrue(WTCDistributeTaskHelper.isTerminated(mtId));
            assertEquals("TERMINATED", byTaskId("wtte_calresult", req.getTaskId()).getString("tietaskstatus"));
            assertFalse(WTCDistributeTaskHelper.terminateTask(mtId));
        } finally {
            System.clearProperty("kd.wtc.wtes.tie.detailMillis");
        }
    }

    /** T9: the progress form opens modal with its parameters; tasks submitted from a page run and report their end to the client. */
    @Test
    public void progressFormAndBatchRunFromView() throws Exception {
        FormShowParameter pageParam = new FormShowParameter();
        pageParam.setFormId("wtte_attcalculate");
        pageParam.setServiceAppId("wtte");
        FormView view = new FormView(pageParam);

        // showProgress opens wtbs_taskprogress on the view and returns its page id; the custom
        // params carry the category and the page's service app id.
        String pageId = WTCDistributeTaskHelper.showProgress(view, new CloseCallBack("x.Plugin", "calc"), "Calculate", TIE, "p");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("wtbs_taskprogress", shown.getFormId());
        assertEquals(pageId, shown.getPageId());
        assertEquals(TIE, shown.getCustomParams().get("category"));
        assertEquals("wtte", shown.getCustomParams().get("ServiceAppId"));

        // the job of a task form: its required close callback is checked, the job is tied to the page
        WTCTaskRequestStd req = request(new ArrayList<>());
        WTCTaskForm form = new WTCTaskForm();
        form.setTaskRequest(req);
        form.setSubTaskDispatchRequestList(new ArrayList<>());
        // genJobInfo refuses a form without a close callback, with a message naming closeCallBack.
        try {
            WTCDistributeTaskHelper.genJobInfo(form, view);
            fail();
        } catch (WTCException expected) {
            assertTrue(expected.getMessage().contains("closeCallBack"));
        }
        form.setCloseCallBack(new CloseCallBack("x.Plugin", "calc"));
        // The job params carry the task id and category, the parent page is the view's page, and
        // the task class is WTCInstrumentedDispatcher.
        JobFormInfo jobFormInfo = WTCDistributeTaskHelper.genJobInfo(form, view);
        assertEquals(req.getTaskId(), jobFormInfo.getParams().get("wtcTaskId"));
        assertEquals(TIE, jobFormInfo.getParams().get("category"));
        assertEquals(view.getPageId(), jobFormInfo.getParentPageId());
        assertEquals(WTCInstrumentedDispatcher.class.getName(), jobFormInfo.getJobInfo().getTaskClassname());

        List<Object> batches = new ArrayList<>();
        for (long p = 41; p <= 42; p++) {
            Map<String, Object> params = new HashMap<>();
            // Two batches of two persons each, 41 with 51 and 42 with 52, over January 2025.
            params.put("attFileBoIds", Arrays.asList(saveFile(p).getLong("boid"), saveFile(p + 10).getLong("boid")));
            params.put("startDate", date(2025, 1, 1));
            params.put("endDate", date(2025, 1, 31));
            batches.add(params);
        }
        // One BootTaskRes per batch.
        List<BootTaskRes> results = WTCDistributeTaskHelper.batchRunTaskBackground(view, TIE, batches);
        assertEquals(2, results.size());
        for (BootTaskRes res : results) {
            MainTask mt = waitFor(res.getRequestTaskId(), true);
            assertEquals(WTCTaskStatus.ALL_FINISHED, mt.getTaskStatus());
            // The schedule task id comes from the main task's effective run record and is used to
            // read the client-side task info.
            String scheduleTaskId = REPO.loadEffectiveMTRL(mt.getId()).getTaskInfoId();
            TaskInfo last = null;
            // Polls up to 100 times at 100 ms until the schedule reports COMPLETED; last stays
            // null only if no task info ever comes back.
            for (int i = 0; i < 100 && (last == null || !"COMPLETED".equals(last.getStatus())); i++) {
                Thread.sleep(100);
                last = TaskClientProxy.getLastTaskInfo(scheduleTaskId);
            }
            assertNotNull(last);
            assertEquals("COMPLETED", last.getStatus());
            assertEquals(100, last.getProgress());
        }
    }
}
