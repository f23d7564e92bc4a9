/*
 * Drives WTCTaskServiceHelper and WTCTaskStateTransfer over the records of a wtte_tie task without
 * running any executor. seedTask saves a sharded task through WTCDistributeTaskHelper. Each test
 * then loads the sub-task and detail rows, sets detail states in memory, writes them back, and
 * sums them into the sub-task, which it saves. Moving the task to a state makes the transfer sum
 * the saved sub-tasks into the task's counters and business status. Order matters: counts and sums
 * read what the last batch update stored, and a state transfer sees only sub-tasks already saved.
 */
package kd.wtc.wtbs.business.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetail;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetailStatus;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class WTCTaskServiceHelperTest {

    /**
     * Category passed to every helper call in this class.
     */
    private static final String TIE = "wtte_tie";

    /** One wtte_tie task of one shard: person 1 with files 11 and 12, person 2 with file 13, person 3 with file 14. */
    private static long seedTask() {
        RequestContext.get().setCurrUserId(1001L);
        List<Map<String, Object>> detail = new ArrayList<>();
        // Each pair is {attPersonId, attFileId}, and attFileBoId is attFileId + 100, so files
        // 11..14 carry bo ids 111..114. Four files over three persons give the totals 4 and 3
        // asserted later.
        long[][] rows = {{1, 11}, {1, 12}, {2, 13}, {3, 14}};
        for (long[] r : rows) {
            Map<String, Object> m = new HashMap<>();
            m.put("attPersonId", r[0]);
            m.put("attFileId", r[1]);
            m.put("attFileBoId", r[1] + 100);
            m.put("org", 7L);
            detail.add(m);
        }
        WTCTaskRequestStd req = new WTCTaskRequestStd();
        req.setTaskId(ID.genLongId());
        req.setCategory(TIE);
        req.setSource("1");
        req.setVersion("v1");
        req.setDetail(detail);
        // The returned dispatch requests are dropped; the tests use only the saved task, sub-task
        // and detail rows.
        WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(req);
        return req.getTaskId();
    }

    /**
     * Sets the state on every loaded detail with that file id; it stays in memory until a batch
     * update saves it.
     */
    private static void mark(List<WTCCalTaskDetailEntity> details, long attFileId, WTCTaskDetailStatus status) {
        for (WTCCalTaskDetailEntity d : details) {
            if (d.getAttFileId() == attFileId) {
                d.setTaskDetailState(status);
            }
        }
    }

    /** T5: an executor's round trip on the task records: details marked, counted, summed into the sub-task and the task, status derived. */
    @Test
    public void taskRecordsAreMarkedCountedAndSummed() {
        long taskId = seedTask();
        WTCCalTaskEntity task = WTCTaskServiceHelper.loadTaskByTaskId(TIE, taskId, null);
        assertEquals(4, task.getTotalAttFile());
        assertEquals(3, task.getTotalAttPerson());
        List<WTCCalSubTaskEntity> subs = WTCTaskServiceHelper.batchLoadSubTaskByTaskId(TIE, taskId, null);
        // seedTask yields a single shard, hence one sub-task.
        assertEquals(1, subs.size());
        long subTaskId = subs.get(0).getId();

        List<WTCCalTaskDetailEntity> details = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(TIE, taskId, subTaskId, null);
        assertEquals(4, details.size());
        mark(details, 11, WTCTaskDetailStatus.SUCCESS);
        mark(details, 12, WTCTaskDetailStatus.FAIL);
        mark(details, 13, WTCTaskDetailStatus.SUCCESS);
        mark(details, 14, WTCTaskDetailStatus.NOT_ACCOUNT);
        // Without this write, the counts below would read the stored states, not the marks just
        // set.
        WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(details, TIE);

        // With 0L as sub-task id the counts cover all four files: 2 SUCCESS, 1 FAIL and 1
        // NOT_ACCOUNT.
        Map<WTCTaskDetailStatus, Integer> counts = WTCTaskServiceHelper.countTaskDetailState(TIE, taskId, 0L);
        assertEquals(Integer.valueOf(2), counts.get(WTCTaskDetailStatus.SUCCESS));
        assertEquals(Integer.valueOf(1), counts.get(WTCTaskDetailStatus.FAIL));
        assertEquals(Integer.valueOf(1), counts.get(WTCTaskDetailStatus.NOT_ACCOUNT));
        // Each person counts once. Person 1 has file 11 SUCCESS and file 12 FAIL, and counts as
        // failed. Person 2 succeeded, and person 3, with only NOT_ACCOUNT, counts as not run.
        Map<String, Integer> byPerson = WTCTaskServiceHelper.taskDetailStateCount(TIE, taskId, subTaskId);
        assertEquals(Integer.valueOf(1), byPerson.get("succeedattperson"));
        assertEquals(Integer.valueOf(1), byPerson.get("failedattperson"));
        assertEquals(Integer.valueOf(1), byPerson.get("notrunattperson"));

        // person 1 has a failed file: failed; person 2 succeeded; person 3 not run
        WTCCalSubTaskEntity sub = WTCTaskServiceHelper.loadSubTaskById(TIE, subTaskId);
        // Reloaded so the sum sees the states written above. Persons are counted as in the map,
        // and files apart from them: 2 succeeded files.
        WTCTaskServiceHelper.sumAttPersonCalSubTask(WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(TIE, taskId, subTaskId, null), sub);
        assertEquals(1, sub.getSucceedAttPerson());
        assertEquals(1, sub.getFailedAttPerson());
        assertEquals(1, sub.getNotRunAttPerson());
        assertEquals(2, sub.getSucceedAttFile());
        sub.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
        // Saving FINISHED stores the counters too and leaves an end date on the row.
        WTCTaskServiceHelper.updateTaskSub(TIE, sub);
        WTCCalSubTaskEntity saved = WTCTaskServiceHelper.loadSubTaskById(TIE, subTaskId);
        assertEquals(WTCSubTaskStatus.FINISHED, saved.getSubTaskStatus());
        assertNotNull(saved.getEndDate());
        assertEquals(1, saved.getFailedAttPerson());

        // the task state change sums its sub-tasks: some persons failed, some succeeded, some not run -> HALF
        WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.PARTIALLY_FINISHED, TIE);
        WTCCalTaskEntity ended = WTCTaskServiceHelper.loadTaskByTaskId(TIE, taskId, null);
        assertEquals(1, ended.getFinishedSubTask());
        assertNotNull(ended.getEndDate());
        // HALFSUCCEED follows from the mix of 1 succeeded, 1 failed and 1 not-run person.
        assertEquals(WTCTaskBusinessStatusEnum.HALFSUCCEED, WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(TIE, taskId));

        // rows rebuilt for a re-run, and a query narrowed by a custom filter
        List<Map<String, Object>> rows = WTCTaskServiceHelper.batchTaskDetailByTaskIdToMap(TIE, taskId);
        assertEquals(4, rows.size());
        assertEquals(7L, rows.get(0).get("org"));
        // The custom filter narrows the rows to person 1, whose two files give two rows; only id
        // and attperson are selected.
        assertEquals(2, WTCTaskServiceHelper.batchLoadTaskDetailDyn(TIE, "id,attperson", taskId, 0L,
                new QFilter("attperson", "=", 1L), null).size());
        // An id with no row gives null rather than an exception.
        assertNull(WTCTaskServiceHelper.loadWTCCalTaskDetailEntity(TIE, -1L));
    }

    /** T5: the business status of a task from its person counters, and an empty detail list leaves the sub-task as it was. */
    @Test
    public void businessStatusFollowsPersonCounters() {
        long taskId = seedTask();
        WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.RUNNING, TIE);
        // A RUNNING task reports RUNNING as business status before any sub-task is summed.
        assertEquals(WTCTaskBusinessStatusEnum.RUNNING, WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(TIE, taskId));
        // ended with nothing run: all persons not run
        WTCCalSubTaskEntity sub = WTCTaskServiceHelper.batchLoadSubTaskByTaskId(TIE, taskId, null).get(0);
        WTCTaskServiceHelper.sumAttPersonCalSubTask(new ArrayList<>(), sub);
        // 0 here is the value the sub-task was loaded with, since the empty list counts nothing.
        assertEquals(0, sub.getNotRunAttPerson());
        List<WTCCalTaskDetailEntity> notRun = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(TIE, taskId, 0L, null);
        notRun.forEach(d -> d.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT));
        // This write matches rows by detail id rather than by sub-task and file.
        WTCTaskServiceHelper.batchUpdateTaskDetailById(notRun, TIE);
        WTCTaskServiceHelper.sumAttPersonCalSubTask(WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(TIE, taskId, 0L, null), sub);
        // An ERROR sub-task whose persons were all not run; ALL_FINISHED then still gives
        // UNEXECUTED, so the business status follows the person counters.
        sub.setSubTaskStatus(WTCSubTaskStatus.ERROR);
        WTCTaskServiceHelper.updateTaskSub(TIE, sub);
        WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.ALL_FINISHED, TIE);
        assertEquals(WTCTaskBusinessStatusEnum.UNEXECUTED, WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(TIE, taskId));

        // all persons succeeded
        List<WTCCalTaskDetailEntity> details = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(TIE, taskId, 0L, null);
        details.forEach(d -> d.setTaskDetailState(WTCTaskDetailStatus.SUCCESS));
        WTCTaskServiceHelper.batchUpdateTaskDetailById(details, TIE);
        WTCTaskServiceHelper.sumAttPersonCalSubTask(WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(TIE, taskId, 0L, null), sub);
        sub.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
        WTCTaskServiceHelper.updateTaskSub(TIE, sub);
        // The same task is moved to ALL_FINISHED a second time, and the transfer sums the updated
        // sub-task, now all SUCCESS, into SUCCEED.
        WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.ALL_FINISHED, TIE);
        assertEquals(WTCTaskBusinessStatusEnum.SUCCEED, WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(TIE, taskId));
    }

    /** T5: a bill-apply task detail loaded from its row carries the row's status and counts. */
    @Test
    public void billApplyDetailIsLoadedFromItsRow() {
        // The detail row is saved directly, without a task. It lives in wtpm_supsigntaskdetail but
        // is loaded through category wtpm_supsign.
        HRBaseServiceHelper dao = new HRBaseServiceHelper("wtpm_supsigntaskdetail");
        DynamicObject row = dao.generateEmptyDynamicObject();
        row.set("taskdetailstate", WTCTaskDetailStatus.SUCCESS.code);
        row.set("matchstatus", BillApplyTaskDetailStatus.PART_FAIL.code);
        row.set("total", 5);
        row.set("success", 3);
        row.set("fail", 2);
        dao.saveOne(row);
        // The cast throws ClassCastException if that category loads another detail type;
        // matchstatus becomes the status and total, success and fail the counters.
        BillApplyTaskDetail detail = (BillApplyTaskDetail) WTCTaskServiceHelper.loadWTCCalTaskDetailEntity("wtpm_supsign", row.getLong("id"));
        assertEquals(BillApplyTaskDetailStatus.PART_FAIL, detail.getStatus());
        assertEquals(5, detail.getTotal());
        assertEquals(3, detail.getSuccess());
        assertEquals(2, detail.getFail());
    }

    /** T5: a state change waiting for the task lock sums the sub-tasks as they are once it holds the lock. */
    @Test
    public void stateChangeWaitingForTheLockSumsTheSubTasksOfThatTime() throws Exception {
        long taskId = seedTask();
        Thread waiting;
        // The lock uses the same key, wtc_changeState plus the task id, and the same group that
        // the state change takes, so the transfer thread must wait for it.
        try (DLock lock = DLock.create("wtc_changeState" + taskId, "wtc_changeState")) {
            // The lock must be held before the thread starts, or the transfer could run first.
            assertTrue(lock.tryLock());
            waiting = new Thread(() -> WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.ALL_FINISHED, TIE));
            waiting.start();
            // The pause lets the thread reach the lock; the sub-task is changed only after that,
            // while the lock is still held.
            Thread.sleep(500);
            WTCCalSubTaskEntity sub = WTCTaskServiceHelper.batchLoadSubTaskByTaskId(TIE, taskId, null).get(0);
            sub.setSucceedAttPerson(3);
            sub.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
            // Closing the lock at the end of the try releases it, letting the waiting transfer sum
            // the sub-task as just saved.
            WTCTaskServiceHelper.updateTaskSub(TIE, sub);
        }
        // join before loading so the transfer has finished. The 3 succeeded persons show it read
        // the sub-task after the update.
        waiting.join();
        WTCCalTaskEntity ended = WTCTaskServiceHelper.loadTaskByTaskId(TIE, taskId, null);
        assertEquals(1, ended.getFinishedSubTask());
        assertEquals(3, ended.getSucceedAttPerson());
    }
}
