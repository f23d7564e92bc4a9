// Stand-in for the platform class kd.bos.servicehelper.schedule.ScheduleServiceHelper: dispatches a job: creates its task class by name and runs execute(ctx, params) on a thread, recording the task in memory.
package kd.bos.servicehelper.schedule;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.server.ScheduleService;

public class ScheduleServiceHelper {

    private static final Log LOG = LogFactory.getLog(ScheduleServiceHelper.class);

    private static final AtomicInteger SEQ = new AtomicInteger();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "schedule-task-" + SEQ.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    private static final Set<String> DISABLED_JOBS = ConcurrentHashMap.newKeySet();
    // schedule plans switched off or deleted; no plan fires by itself in this stand-in
    private static final Set<String> STOPPED_SCHEDULES = ConcurrentHashMap.newKeySet();

    public static String dispatch(JobInfo jobInfo) {
        String taskId = String.valueOf(ID.genLongId());
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setId(taskId);
        taskInfo.setJobId(jobInfo.getId());
        taskInfo.setStatus("SCHEDULED");
        taskInfo.setProgress(0);
        dao().insert(taskInfo);
        if (jobInfo.getId() != null && DISABLED_JOBS.contains(jobInfo.getId())) {
            dao().updateProgress(taskId, 0, "job " + jobInfo.getId() + " is disabled", null);
            dao().updateStatus(taskId, "FAILED");
            return taskId;
        }

        final RequestContext callerCtx = RequestContext.get();
        final JobInfo job = jobInfo.copy();
        final Map<String, Object> params = job.getParams() == null ? new HashMap<>() : new HashMap<>(job.getParams());
        EXECUTOR.execute(() -> run(taskId, job, callerCtx, params));
        return taskId;
    }

    private static void run(String taskId, JobInfo job, RequestContext callerCtx, Map<String, Object> params) {
        RequestContext ctx = RequestContext.copyAndSet(callerCtx);
        if (job.getRunByUserId() != 0L) {
            ctx.setCurrUserId(job.getRunByUserId());
        }
        if (job.getRunByOrgId() != 0L) {
            ctx.setOrgId(job.getRunByOrgId());
        }
        if (job.getRunByLang() != null) {
            ctx.setLang(job.getRunByLang());
        }
        TaskDao dao = dao();
        dao.updateStatus(taskId, "BEGIN");
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = ScheduleServiceHelper.class.getClassLoader();
            }
            AbstractTask task = (AbstractTask) Class.forName(job.getTaskClassname(), true, loader).newInstance();
            task.setTaskId(taskId);
            dao.updateStatus(taskId, "RUNNING");
            task.execute(ctx, params);
            TaskInfo now = dao.query(taskId);
            if (now != null && !now.isTaskEnd()) {
                dao.updateProgress(taskId, 100);
                dao.updateStatus(taskId, "COMPLETED");
            }
        } catch (Throwable e) {
            LOG.error("schedule task " + taskId + " (" + job.getTaskClassname() + ") failed", e);
            TaskInfo now = dao.query(taskId);
            dao.updateProgress(taskId, now == null ? 0 : now.getProgress(), String.valueOf(e.getMessage()), null);
            dao.updateStatus(taskId, "FAILED");
        }
    }

    public static TaskInfo queryTask(String taskId) {
        return dao().query(taskId);
    }

    public static void deletePlan(String scheduleId) {
        STOPPED_SCHEDULES.add(scheduleId);
    }

    public static void disableJob(String jobId) {
        DISABLED_JOBS.add(jobId);
    }

    public static void disableSchedule(String scheduleId) {
        // a job dispatched without a schedule plan has none to switch off
        if (scheduleId != null) {
            STOPPED_SCHEDULES.add(scheduleId);
        }
    }

    private static TaskDao dao() {
        return ScheduleService.getInstance().getObjectFactory().getTaskDao();
    }
}
