/*
 * Checks how TaskConcurrencyCtrlHelper hands out keys to tasks. getRunningKeyList returns the
 * requested keys that another task of the same category already holds, and records the keys it
 * grants. queryByKeys reads the recorded rows back, and deleteBySubTaskIds and deleteByTaskIds
 * release them. Both tests use the one singleton helper and the stored rows, so each test uses its
 * own key values (1–4, 5, 31–32). The second test switches control off for one category through a
 * wtbs_taskpara row, and runs ConcurrencyCtrlCleanTask with a time-to-live parameter.
 */
package kd.wtc.wtbs.business.task.concurrencyctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TaskConcurrencyCtrlHelperTest {

    private static final String TIE = "wtte_tie";

    /** T6: keys held by a running task are refused to another, and free again once released by sub-task or task. */
    @Test
    public void keysHeldByOneTaskAreRefusedToAnother() {
        TaskConcurrencyCtrlHelper helper = TaskConcurrencyCtrlHelper.getInstance();
        // Task 10 (sub-task 100) claims keys 1–3 while nothing is held. The query includes key 4,
        // which was never claimed, and finds only three rows, so only granted keys are stored.
        assertTrue(helper.getRunningKeyList(TIE, Arrays.asList(1L, 2L, 3L), 10L, 100L).isEmpty());
        assertEquals(3, helper.queryByKeys(TIE, Arrays.asList(1L, 2L, 3L, 4L)).length);

        // Task 11 asks for keys 3 and 4. Key 3 belongs to task 10 and is refused. Key 4 is free,
        // so it is recorded for task 11 under sub-task 110.
        Set<Long> refused = helper.getRunningKeyList(TIE, Arrays.asList(3L, 4L), 11L, 110L);
        assertEquals(Collections.singleton(3L), refused);
        // the same keys of another task type are independent
        assertTrue(helper.getRunningKeyList("wtte_qttie", Arrays.asList(3L), 12L, 120L).isEmpty());

        // Removing sub-task 110 frees only key 4. Key 3 is still task 10's, so task 13 is refused
        // 3 again and takes 4.
        helper.deleteBySubTaskIds(TIE, Collections.singletonList(110L));
        assertEquals(Collections.singleton(3L), helper.getRunningKeyList(TIE, Arrays.asList(3L, 4L), 13L, 130L));
        // Dropping tasks 10 and 13 frees keys 1–3 and key 4, so task 14 gets all it asks for.
        helper.deleteByTaskIds(TIE, Arrays.asList(10L, 13L));
        assertTrue(helper.getRunningKeyList(TIE, Arrays.asList(1L, 3L, 4L), 14L, 140L).isEmpty());
    }

    /** T6: with concurrency control switched off for a type nothing is held; the clean task drops keys older than the kept minutes. */
    @Test
    public void switchedOffTypeAndCleanTask() {
        // This row sets concurrencyctrl to false for wtpm_match. Two different tasks are then both
        // granted key 5, and no row for it is stored.
        HRBaseServiceHelper para = new HRBaseServiceHelper("wtbs_taskpara");
        DynamicObject p = para.generateEmptyDynamicObject();
        p.set("category", "wtpm_match");
        p.set("concurrencyctrl", false);
        para.saveOne(p);
        TaskConcurrencyCtrlHelper helper = TaskConcurrencyCtrlHelper.getInstance();
        assertTrue(helper.getRunningKeyList("wtpm_match", Arrays.asList(5L), 20L, 200L).isEmpty());
        assertTrue(helper.getRunningKeyList("wtpm_match", Arrays.asList(5L), 21L, 210L).isEmpty());
        assertEquals(0, helper.queryByKeys("wtpm_match", Arrays.asList(5L)).length);

        // Task 30 records keys 31 and 32. Key 31's createtime is then moved back 3600_000 ms (one
        // hour). With a time to live of 30 minutes, the clean task deletes 31, and the freshly
        // created 32 survives.
        helper.getRunningKeyList(TIE, Arrays.asList(31L, 32L), 30L, 300L);
        HRBaseServiceHelper ctrl = new HRBaseServiceHelper("wtbs_concurrencyctrl");
        DynamicObject old = ctrl.loadDynamicObject(new QFilter[]{new QFilter("key", "=", 31L)});
        old.set("createtime", new Date(System.currentTimeMillis() - 3600_000L));
        ctrl.updateOne(old);
        Map<String, Object> params = new HashMap<>();
        // The kept minutes for wtte_tie are passed as a string under this parameter key.
        params.put("wtte_tie_liveminutes", "30");
        new ConcurrencyCtrlCleanTask().execute(RequestContext.get(), params);
        assertEquals(1, helper.queryByKeys(TIE, Arrays.asList(31L, 32L)).length);
        assertEquals(32L, helper.queryByKeys(TIE, Arrays.asList(31L, 32L))[0].getLong("key"));
    }
}
