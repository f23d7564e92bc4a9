/*
 * Polls a scheduled job on its own thread and mirrors the state of a related main task back to the
 * client's progress display. run installs a copy of the captured request context and calls
 * execute, turning any escaping Throwable into a FAILED report. execute loops: it sleeps, queries
 * the schedule task, and asks the shared main-task detector whether the main task has ended. Once
 * it has, the final status, progress and deserialized report data are written to the task store
 * and sent along with any close-callback actions for the parent page. Otherwise progress is
 * clamped and reported only when it changes, and polling stops with a FAILED report when nothing
 * has changed for longer than the job's timeout.
 */
package kd.wtc.wtbs.business.task.base;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.schedule.form.TaskProgressFormEdit;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class WTCBackgroundTaskSubscriber implements Runnable {
    /**
     * Repository and detector are static, so every subscriber instance shares the same singleton
     * repository and one detector built over it.
     */
    private static final TaskRepositoryImpl taskRepository = TaskRepositoryImpl.getInstance();
    private static final MainTaskDetector mtDetector = new MainTaskDetectorImpl(taskRepository);
    private Log log = LogFactory.getLog(WTCBackgroundTaskSubscriber.class);
    /**
     * Poll interval in seconds, used only when the system property is blank.
     */
    private static final int DEFCIRCLEINTEVAL = 5;

    private long mainTaskId;
    private RequestContext rc;
    private JobFormInfo jobFormInfo;
    private String taskId;

    // 上一次得到内容，如果这次内容不一样，汇报结果
    private TaskInfo lastTaskInfo;
    /**
     * Time of the last observed change to lastTaskInfo. The first comparison always reports a
     * change and sets it, so it is non-null before execute reads it in the no-progress branch.
     */
    private Date lastTime;

    public WTCBackgroundTaskSubscriber(long mainTaskId, RequestContext rc, JobFormInfo jobFormInfo, String taskId) {
        this.mainTaskId = mainTaskId;
        this.rc = rc;
        this.jobFormInfo = jobFormInfo;
        this.taskId = taskId;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Reads the interval from the system property. A value outside 1..10 becomes 2 rather than the
     * default, so "15" gives 2 and a blank value gives 5. A non-numeric value throws
     * NumberFormatException, which run reports as FAILED.
     */
    public int getCircleInteval() {
        Object circleInteval = System.getProperty("backgroundtask.querytask.inteval");
        if (StringUtils.isBlank(circleInteval)) {
            return DEFCIRCLEINTEVAL;
        } else {
            int inteval = Integer.parseInt(circleInteval.toString());
            if (inteval > 10 || inteval < 1) {
                inteval = 2;
            }
            return inteval;
        }
    }


    @Override
    public void run() {
        // The worker thread gets a copy of the creating request's context before any service call,
        // since the schedule and form services below run under it.
        RequestContext.copyAndSet(rc);
        try {
            execute();
        } catch (Throwable throwable) {
            log.error(throwable);
            // Any failure in execute, including the property parse, ends as a FAILED task whose
            // description is the message, or the exception's simple class name when the message is
            // blank.
            TaskInfo taskInfo = new TaskInfo();
            taskInfo.setId(getTaskId());
            taskInfo.setStatus("FAILED");
            taskInfo.setDesc(String.format(ResManager.loadKDString("出错：%s", "WTCBackgroundTaskSubscriber_1", "wtc-wtbs-business"),
                    StringUtils.isBlank(throwable.getMessage()) ? throwable.getClass().getSimpleName() : throwable.getMessage()));
            TaskClientProxy.feedbackProgress(getJobFormInfo(), taskInfo, null);
        }

    }

    public void execute() {
        // The job timeout is in seconds; it bounds how long the loop may go without any observed
        // change, not the total run time.
        long timeout_MS = 1000L * getJobFormInfo().getTimeout();
        long circleInteval_MS = getCircleInteval() * 1000;
        long beginat_MS = System.currentTimeMillis();
        // The first five polls run one second apart so short jobs finish quickly; after that the
        // configured interval applies.
        int fastTimes = 5;

        TaskInfo taskInfo = null;
        do {
            if (fastTimes > 0) sleep(1000, beginat_MS);
            else sleep(circleInteval_MS, beginat_MS);
            // The start time is reset after sleeping, so the next sleep subtracts the time spent
            // querying and reporting.
            beginat_MS = System.currentTimeMillis();
            --fastTimes;

            taskInfo = ScheduleServiceHelper.queryTask(getTaskId());
            // A missing task record is replaced by a synthetic FAILED entry instead of ending the
            // loop; the main-task check below can still complete it.
            if (taskInfo == null) {
                taskInfo = new TaskInfo();
                taskInfo.setId(getTaskId());
                taskInfo.setStatus("FAILED");
                taskInfo.setDesc(ResManager.loadKDString("异常：未取到任务状态", "WTCBackgroundTaskSubscriber_2", "wtc-wtbs-business"));
            }

            if (mtDetector.isEnd(mainTaskId)) {
                taskInfo.setProgress(100);
                // A status the scheduler already marked as final, such as FAILED, is kept; only a
                // still-running task is forced to COMPLETED.
                if (!taskInfo.isTaskEnd()) {
                    taskInfo.setStatus("COMPLETED");
                }
                // 返回数据
                MainTaskRunLog mainTaskRunLog = taskRepository.loadEffectiveMTRL(mainTaskId);
                Map<String, Object> reportData = null;
                // Report data is stored Base64-serialized; it is decoded into a map that is sent
                // to the client as JSON and also persisted as the task's custom data.
                if (WTCStringUtils.isNotEmpty(mainTaskRunLog.getReportData())) {
                    reportData = (Map) WTCSerializationUtils.deSerializeFromBase64(mainTaskRunLog.getReportData());
                    taskInfo.setData(WTCSerializationUtils.toJsonString(reportData));
                }

                TaskDao taskDao = ScheduleService.getInstance().getObjectFactory().getTaskDao();
                // Progress, custom data and status are written before the client is notified, so a
                // client re-reading the task sees the final values.
                taskDao.updateProgress(taskId, taskInfo.getProgress(), taskInfo.getDesc(), reportData);
                taskDao.updateCustomData(taskId, reportData);
                taskDao.updateStatus(taskId, taskInfo.getStatus());
                List<Map<String, Object>> formActions = closeCallBack(taskInfo);
                TaskClientProxy.feedbackProgress(getJobFormInfo(), taskInfo, formActions);
                return;
            } else {
                boolean taskEnd = taskInfo.isTaskEnd();
                int progress = mtDetector.getProgress(mainTaskId);
                // While the main task runs, progress is held inside 1..99, so the client never
                // sees 0 or 100 before the end; for example, a reading of 100 is shown as 99.
                if (progress >= 100) {
                    progress = 99;
                } else if (progress <= 0) {
                    progress = 1;
                }
                taskInfo.setStatus("SCHEDULED");
                taskInfo.setProgress(progress);
                // 调度任务已被标记为结束时，重新置为运行中
                if (taskEnd) {
                    // The schedule record is moved back through SCHEDULED and then BEGIN and given
                    // the current progress, so it no longer appears finished.
                    TaskDao taskDao = ScheduleService.getInstance().getObjectFactory().getTaskDao();
                    taskDao.updateStatus(taskId, "SCHEDULED");
                    taskDao.updateStatus(taskId, "BEGIN");
                    taskDao.updateProgress(taskId, progress);
                }

            }

            if (compareTaskInfo(taskInfo)) { // 有进展，汇报进展
                TaskClientProxy.feedbackProgress(getJobFormInfo(), taskInfo, null);
            } else { // 没进展
                // Elapsed time is measured from the last change, not from the start; for example,
                // with a 60 s timeout, a job that last changed 61 s ago breaks out of the loop.
                long offset_MS = System.currentTimeMillis() - lastTime.getTime();
                if (offset_MS > timeout_MS) { // 超时了
                    break;
                }
            }

        } while (true);

        // Reached only through the timeout break; it replaces the current state with a FAILED
        // report.
        taskInfo = new TaskInfo();
        taskInfo.setId(getTaskId());
        taskInfo.setStatus("FAILED");
        taskInfo.setDesc(ResManager.loadKDString("异常：长时间没有进展", "WTCBackgroundTaskSubscriber_3", "wtc-wtbs-business"));
        TaskClientProxy.feedbackProgress(getJobFormInfo(), taskInfo, null);
    }

    /**
     * Builds client actions that deliver the job result to the parent page's close callback. It
     * returns null when the task is deleted, when the progress page is still open, when no
     * callback is configured, or when there is no packaged result, no parent parameter or no
     * actions from the remote call.
     */
    private List<Map<String, Object>> closeCallBack(TaskInfo taskInfo) {

        if (!TaskClientProxy.isExistTask(getTaskId())) {
            // 任务已删除
            return null;
        }
        String progressPageId = TaskClientProxy.getProgressPageId(getTaskId());
        if (StringUtils.isNotBlank(progressPageId)) {
            IFormView progressView = SessionManager.getCurrent().getViewNoPlugin(progressPageId);
            if (progressView != null) {
                // 进度条页面还存在
                return null;
            }
        }

        if (getJobFormInfo().getCloseCallBack() == null) {
            return null;
        }

        Map<String, String> returnData = TaskProgressFormEdit.packageReturnResult(taskInfo);
        if (returnData == null)
            return null;
        // 跳转前页面参数
        FormShowParameter parentViewParameter = SessionManager.getCurrent().getFormShowParameter(getJobFormInfo().getParentPageId());
        if (parentViewParameter == null)
            return null;
        // The wrapper targets the parent page id with the job's configured callback, and the
        // remote FormService call runs in the parent view's service app.
        CloseCallBackWraper closeCallBackWraper = new CloseCallBackWraper(getJobFormInfo().getParentPageId(), getJobFormInfo().getCloseCallBack(), null, false);
        closeCallBackWraper.setReturnData(returnData);

        List<Object> acts = (List<Object>) DispatchServiceHelper.invokeBOSService(parentViewParameter.getServiceAppId(), "FormService", "closeCallBack",
                new Object[]{closeCallBackWraper});
        if (acts == null)
            return null;

        Map<String, Object> arg = new HashMap<>();
        arg.put("pageId", getJobFormInfo().getParentPageId());
        arg.put("actions", acts);

        List<Object> paras = new ArrayList<>();
        paras.add(arg);
        Map<String, Object> sendParentViewAction = new HashMap<>();
        // The actions are wrapped in a single sendDynamicFormAction entry whose parameter list
        // carries the parent page id and the returned actions.
        sendParentViewAction.put("a", "sendDynamicFormAction");
        sendParentViewAction.put("p", paras);
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(sendParentViewAction);
        return list;
    }

    /**
     * Reports whether status, description, data or progress differ from the last seen values, and
     * records the new state and time only on a change. execute never passes null, so the null
     * branches serve only other callers.
     */
    private boolean compareTaskInfo(TaskInfo taskInfo) {
        if (null == taskInfo && null == lastTaskInfo) {
            return false;
        }

        if (null == lastTaskInfo) {
            lastTaskInfo = taskInfo;
            lastTime = new Date();
            return true;
        }
        if (null == taskInfo) {
            lastTaskInfo = null;
            lastTime = new Date();
            return true;
        }

        boolean equals = StringUtils.equals(taskInfo.getStatus(), lastTaskInfo.getStatus())
                && StringUtils.equals(taskInfo.getDesc(), lastTaskInfo.getDesc())
                && StringUtils.equals(taskInfo.getData(), lastTaskInfo.getData())
                && taskInfo.getProgress() == lastTaskInfo.getProgress();

        if (!equals) {
            lastTaskInfo = taskInfo;
            lastTime = new Date();
        }

        return !equals;
    }


    /**
     * Sleeps for whatever remains of the interval measured from beginat_MS; with a 5000 ms
     * interval and 1200 ms already spent, it sleeps 3800 ms. An interrupt is logged and swallowed,
     * so polling continues.
     */
    private void sleep(long circleInteval_MS, long beginat_MS) {
        long sleeptime = circleInteval_MS - (System.currentTimeMillis() - beginat_MS);
        if (sleeptime > 0)
            try {
                Thread.sleep(sleeptime);
            } catch (InterruptedException e) {
                log.error(e);
            }
    }

}
