/*
 * Checks that an AbstractWtcTaskUpgrade subclass does its work only once and that its scheduled
 * job fails afterwards. RecordOnce asks isDeploy for its file name and inserts the check-list row
 * only when it is absent. The test runs it twice directly and counts one row. It then dispatches
 * the same job id through the schedule service and expects the task to end FAILED.
 */
package kd.wtc.wtbs.business.task.upgrade;

import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class AbstractWtcTaskUpgradeTest {

    /** Records itself in the check list unless it is already deployed; then the framework switches its job off. */
    public static class RecordOnce extends AbstractWtcTaskUpgrade {
        @Override
        protected String getJobId() {
            return "m3-taskupgrade";
        }

        @Override
        protected String getScheduleId() {
            return "m3-taskupgrade-plan";
        }

        @Override
        protected boolean process() {
            // Returns false when the file is already recorded and true after inserting it. The
            // second execute takes the false branch.
            if (isDeploy("m3_task.sql")) {
                return false;
            }
            DB.execute(DBRoute.of("wtc"), "INSERT INTO T_WTBS_UPGRADECHECKLIST (FNUMBER) VALUES ('m3_task.sql')", null);
            return true;
        }
    }

    private static int deployed() {
        // Yields -1 when the query returns no row, which keeps that case apart from a count of
        // zero.
        return DB.query(DBRoute.of("wtc"), "SELECT COUNT(*) FROM T_WTBS_UPGRADECHECKLIST WHERE FNUMBER = 'm3_task.sql'", null,
                rs -> rs.next() ? rs.getInt(1) : -1);
    }

    @Test
    public void taskUpgradeRunsOnceAndStopsItsJob() throws Exception {
        new RecordOnce().execute(RequestContext.get(), Collections.emptyMap());
        new RecordOnce().execute(RequestContext.get(), Collections.emptyMap());
        Assert.assertEquals(1, deployed());
        JobInfo job = new JobInfo();
        job.setId("m3-taskupgrade");
        job.setTaskClassname(RecordOnce.class.getName());
        // This dispatch comes after the two direct runs, and it ends FAILED because the job has
        // been switched off.
        String taskId = ScheduleServiceHelper.dispatch(job);
        Assert.assertEquals("FAILED", ScheduleServiceHelper.queryTask(taskId).getStatus());
    }
}
