/*
 * Tests the main-executor recycler and the task message consumer. savedTask stores attendance
 * files, a calresult row, the shards and the main task just as a submit would, but never
 * dispatches the executor job. That leaves a main task with no executor. The recycler test gives
 * one task a run log on this instance, runs the recycler, and polls the other task until it ends.
 * The consumer test sends a message of an unknown category and expects it denied and logged
 * against its shard id.
 */
package kd.wtc.wtbs.business.task.executor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.instance.Instance;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskRunLog;
import kd.wtc.wtbs.business.task.base.TaskRepository;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class WTCMainExecutorRecyclerTest {

    private static final String TIE = "wtte_tie";
    /**
     * One shared repository loads main tasks and saves run logs for both tests.
     */
    private static final TaskRepository REPO = TaskRepositoryImpl.getInstance();

    /**
     * Every test runs as user 1001 in org 100.
     */
    @Before
    public void setUp() {
        RequestContext.get().setCurrUserId(1001L);
        RequestContext.get().setOrgId(100L);
    }

    /** Saves a main task with its shards as a submit would, but nothing dispatches its executor. */
    private static WTCTaskRequestStd savedTask(long firstPerson, int persons) {
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        List<Map<String, Object>> detail = new ArrayList<>();
        // Creates persons firstPerson to firstPerson + persons − 1; for example, savedTask(1, 3)
        // gives persons 1, 2 and 3. Each person gets a wtp_attfilebase row with a fresh boid, and
        // the row's id is read back after saveOne for the detail row.
        for (long p = firstPerson; p < firstPerson + persons; p++) {
            DynamicObject f = files.generateEmptyDynamicObject();
            f.set("boid", ID.genLongId());
            f.set("attperson", p);
            files.saveOne(f);
            Map<String, Object> row = new HashMap<>();
            row.put("attPersonId", p);
            row.put("attFileId", f.getLong("id"));
            row.put("attFileBoId", f.getLong("boid"));
            detail.add(row);
        }
        WTCTaskRequestStd req = new WTCTaskRequestStd();
        req.setTaskId(ID.genLongId());
        req.setCategory(TIE);
        req.setSource("1");
        req.setVersion("v1");
        // Only an end date is set; the request has no start date.
        req.setEndDate(new Date());
        req.setDetail(detail);
        HRBaseServiceHelper calResult = new HRBaseServiceHelper("wtte_calresult");
        DynamicObject d = calResult.generateEmptyDynamicObject();
        d.set("taskid", req.getTaskId());
        calResult.saveOne(d);
        // Shards and main task are saved, but the returned JobInfo is never dispatched, so nothing
        // runs this task yet.
        JobInfo job = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(req, WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(req));
        WTCDistributeTaskHelper.saveTask(job.getParams());
        return req;
    }

    /** T4: the recycler re-dispatches the main task that has no live executor (it runs to ALL_FINISHED) and leaves the one whose executor lives. */
    @Test
    public void recyclerRebootsMainTaskWithoutExecutor() throws Exception {
        // Persons 1–3 and 11–12 keep the two tasks' persons apart.
        WTCTaskRequestStd lost = savedTask(1, 3);
        WTCTaskRequestStd alive = savedTask(11, 2);
        MainTask aliveMT = REPO.loadMT(alive.getTaskId(), TIE);
        // A run log that names the current instance marks this task as having a live executor. The
        // recycler leaves it alone, so it is still NEW at the end.
        REPO.saveMTRL(MainTaskRunLog.newLog(aliveMT.getId(), Instance.getInstanceId(), "running-elsewhere"));

        new WTCMainExecutorRecycler().execute(RequestContext.get(), new HashMap<>());

        MainTask mt = null;
        // Uses the same polling as the sharding test: 200 tries at 100 ms, until the lost task
        // reaches an end status.
        for (int i = 0; i < 200 && (mt == null || !mt.getTaskStatus().isEnd()); i++) {
            Thread.sleep(100);
            mt = REPO.loadMT(lost.getTaskId(), TIE);
        }
        assertEquals(WTCTaskStatus.ALL_FINISHED, mt.getTaskStatus());
        DynamicObject task = new HRBaseServiceHelper("wtte_tietask").queryOne(new QFilter[]{new QFilter("taskid", "=", lost.getTaskId())});
        // All three persons of the re-dispatched task are counted as succeeded on its wtte_tietask
        // row.
        assertEquals(3, task.getInt("succeedattperson"));
        assertEquals(WTCTaskStatus.NEW, REPO.loadMT(alive.getTaskId(), TIE).getTaskStatus());
    }

    /** T3: a message whose category has no executor is refused and its error logged on the shard. */
    @Test
    public void messageOfUnknownCategoryIsDenied() {
        Map<String, Object> message = new HashMap<>();
        // The consumer reads the shard id and category from these keys. Id 4242 is only used to
        // find the log row afterwards.
        message.put("WTCShardingTaskId", 4242L);
        message.put("category", "unknown_cat");
        List<String> denied = new ArrayList<>();
        // The acker collects denied message ids and ignores acks, so one entry means the message
        // "m-1" was refused once.
        new WTCTaskConsumer().onMessage(message, "m-1", false, new MessageAcker() {
            public void ack(String id) {
            }

            public void deny(String id) {
                denied.add(id);
            }
        });
        assertEquals(1, denied.size());
        DynamicObject exLog = new HRBaseServiceHelper("wtbs_stexlog").queryOne(new QFilter[]{new QFilter("shardingtaskid", "=", 4242L)});
        // The log row is found by shard id, and its exstr_tag holds the unknown category name.
        assertTrue(exLog.getString("exstr_tag").contains("unknown_cat"));
    }
}
