/*
 * Tests WTCUpgradeService's result reporting and a use-registration table task. FillOnce guards
 * its insert with isDeploy and records itself with addDeploy, so a second run changes nothing. An
 * anonymous subclass that writes to a table that does not exist shows a failure reported in the
 * result. UseRegTask is run as a scheduled job twice: the first run completes and creates the
 * tables and an index, and the second ends FAILED.
 */
package kd.wtc.wtbs.business.upgrade;


import org.junit.Assert;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.schedule.api.JobInfo;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class UpgradeServiceTest {

    /**
     * Yields -1 when the query returns no row.
     */
    private static int count(String sql) {
        return DB.query(DBRoute.of("wtc"), sql, null, rs -> rs.next() ? rs.getInt(1) : -1);
    }

    /** An upgrade that fills a table once and records itself as deployed. */
    public static class FillOnce extends WTCUpgradeService {
        @Override
        public void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
            // addDeploy runs only after both statements, so if either one throws, the file stays
            // unrecorded and a rerun tries again.
            if (isDeploy(sqlFileName)) {
                return;
            }
            DB.execute(DBRoute.of(dbKey), "CREATE TABLE IF NOT EXISTS T_WTBS_M3FILL (FID BIGINT)", null);
            // Inserts two rows. The count of 2 after two runs shows that the second run skipped
            // them.
            DB.execute(DBRoute.of(dbKey), "INSERT INTO T_WTBS_M3FILL (FID) VALUES (1), (2)", null);
            addDeploy(sqlFileName);
        }
    }

    @Test
    public void upgradeRunsOnceAndReportsFailure() {
        FillOnce upgrade = new FillOnce();
        UpgradeResult first = upgrade.afterExecuteSqlWithResult("1.0", "1", "wtc", "m3_fill.sql");
        Assert.assertTrue(first.isSuccess());
        Assert.assertEquals("WTCUpgradeService Success", first.getLog());
        Assert.assertTrue(upgrade.afterExecuteSqlWithResult("1.0", "1", "wtc", "m3_fill.sql").isSuccess());
        Assert.assertEquals(2, count("SELECT COUNT(*) FROM T_WTBS_M3FILL"));
        Assert.assertEquals(1, count("SELECT COUNT(*) FROM T_WTBS_UPGRADECHECKLIST WHERE FNUMBER = 'm3_fill.sql'"));
        // The DB exception is not thrown to the test. afterExecuteSqlWithResult returns it as a
        // Fail result that carries error info.
        UpgradeResult failed = new WTCUpgradeService() {
            @Override
            public void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
                DB.execute(DBRoute.of(dbKey), "INSERT INTO T_WTBS_NO_SUCH_TABLE VALUES (1)", null);
            }
        }.afterExecuteSqlWithResult("1.0", "1", "wtc", "m3_bad.sql");
        Assert.assertFalse(failed.isSuccess());
        Assert.assertEquals("WTCUpgradeService Fail", failed.getLog());
        Assert.assertNotNull(failed.getErrorInfo());
    }

    /** Creates the use registration tables of two bill tables. */
    public static class UseRegTask extends AbstractCreateUseRegUpgradeTask {
        @Override
        protected String[] originalTableNames() {
            return new String[]{"t_wtbs_m3billa", "t_wtbs_m3billb", " "};
        }

        @Override
        protected String dbRouteKey() {
            return "wtc";
        }
    }

    private static String runJob(String jobId) throws InterruptedException {
        JobInfo job = new JobInfo();
        job.setId(jobId);
        job.setTaskClassname(UseRegTask.class.getName());
        String taskId = ScheduleServiceHelper.dispatch(job);
        // Polls up to 100 times at 50 ms until the task ends, then returns its final status.
        for (int i = 0; i < 100 && !ScheduleServiceHelper.queryTask(taskId).isTaskEnd(); i++) {
            Thread.sleep(50);
        }
        return ScheduleServiceHelper.queryTask(taskId).getStatus();
    }

    @Test
    public void useRegTaskCreatesTablesAndIndexesThenDisablesItself() throws Exception {
        Assert.assertEquals("COMPLETED", runJob("m3-usereg"));
        // Each new table is named after its bill table with USEREG appended, and both start empty.
        // The check for bill table A's index goes through KSQL_INDEXES.
        Assert.assertEquals(0, count("SELECT COUNT(*) FROM T_WTBS_M3BILLAUSEREG"));
        Assert.assertEquals(0, count("SELECT COUNT(*) FROM T_WTBS_M3BILLBUSEREG"));
        Assert.assertEquals(1, count("SELECT COUNT(*) FROM KSQL_INDEXES WHERE KSQL_INDNAME = 'IDX_WTBS_M3BILLAUSEREG_3'"));
        // the job is switched off after its one run
        Assert.assertEquals("FAILED", runJob("m3-usereg"));
    }
}
