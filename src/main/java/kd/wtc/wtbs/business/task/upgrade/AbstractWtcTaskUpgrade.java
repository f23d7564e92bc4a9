/*
 * Base class for one-shot scheduled upgrade tasks. execute runs process with the job parameters,
 * then disables the job and the schedule named by the subclass ids and deletes the plan. isDeploy
 * lets a subclass check whether a given number is already in the upgrade checklist table on the
 * wtc route. Subclasses supply getJobId, getScheduleId and process().
 */
package kd.wtc.wtbs.business.task.upgrade;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

public abstract class AbstractWtcTaskUpgrade extends AbstractTask {

    private final static Log LOG = LogFactory.getLog(AbstractWtcTaskUpgrade.class);

    protected abstract String getJobId();

    protected abstract String getScheduleId();

    /**
     * True only when the checklist holds a row with this number; the data set is closed in finally
     * on every path.
     */
    protected boolean isDeploy(String filename) {
        DataSet dataSet = null;
        try {
            DBRoute dbRoute = new DBRoute("wtc");
            String sql = "select fnumber from  t_wtbs_upgradechecklist where  fnumber = ?;";
            dataSet = HRDBUtil.queryDataSet("WTCUpgradeService", dbRoute, sql, new Object[]{filename});
            if (dataSet.isEmpty()) {
                return false;
            }
            int count = dataSet.count("fnumber", true);
            if (count == 0) {
                // 不存在则进行升级
                return false;
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return true;
    }

    /**
     * Ignores the job parameters by default; override to use them.
     */
    protected boolean process(Map<String, Object> map) {
        return process();
    }

    /**
     * 定时任务处理程序
     *
     * @return 处理结果
     */
    protected abstract boolean process();

    /**
     * 停止定时任务
     */
    private void stopTimeTask() {
        LOG.info("stop process scheduleId = {}, taskJobId = {}", getScheduleId(), getJobId());
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableJob(getJobId());
        scheduleManager.disableSchedule(getScheduleId());
        new ScheduleServiceHelper();
        ScheduleServiceHelper.deletePlan(getScheduleId());
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("AbstractWtcTaskUpgrade.execute.schId:{}", getScheduleId());
        // The boolean result is not checked, so stopTimeTask runs after any normal return. If
        // process throws, the schedule is not stopped.
        process(map);
        // 默认第一次执行即结束
        stopTimeTask();
    }


}
