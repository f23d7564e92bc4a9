/*
 * Scheduled job that reads a retention period in minutes from its parameters and has the
 * concurrency helper delete key records created at or before that many minutes ago, logging and
 * rethrowing any failure.
 */
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 任务并发控制清理类
 *
 */
public class ConcurrencyCtrlCleanTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(ConcurrencyCtrlCleanTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {

        // The parameter must be a String holding an integer. A missing or non-numeric value throws
        // here, before the try block, so that failure is not logged by this task.
        int minutes = Integer.parseInt((String) params.get("wtte_tie_liveminutes"));
        //清理生成时间超过保留分钟数的键值
        try {
            TaskConcurrencyCtrlHelper.getInstance().clearResentKeys(minutes);
        } catch (Exception ex) {
            LOG.error("ConcurrencyCtrlCleanTask error", ex);
            // Rethrown so that the scheduler sees the run as failed.
            throw ex;
        }
    }
}
