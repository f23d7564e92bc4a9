/*
 * Runs as a scheduled task that finds every main task not yet ended and re-dispatches an executor
 * job for each one that has no effective run log, or whose run log the detector does not report as
 * alive. tryBootMT applies the same check to one task id, and returns early for an unknown or
 * ended task. Both paths restart through bootMT. It decodes the task's stored Base64 request,
 * fills in a missing app id from the task category, then builds the executor job info and
 * dispatches it to the scheduler. The repository and the detector are static and shared by both
 * paths.
 */
package kd.wtc.wtbs.business.task.executor.center;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskDetector;
import kd.wtc.wtbs.business.task.base.MainTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.MainTaskRunLog;
import kd.wtc.wtbs.business.task.base.TaskRepository;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 定时扫描并保证 MT 执行器在线
 */
public final class WTCMainExecutorRecycler extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(WTCMainExecutorRecycler.class);

    /**
     * One repository instance serves the scheduled scan and the static tryBootMT path; the
     * detector below is built on the same instance.
     */
    private static final TaskRepository taskRepository = TaskRepositoryImpl.getInstance();
    private static final MainTaskDetector mtDetector = new MainTaskDetectorImpl(taskRepository);


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        List<MainTask> mainTaskList = taskRepository.loadAllNotEndMT();

        // With no open main tasks there is nothing to check, so the run-log query is skipped.
        if (mainTaskList.isEmpty()) {
            return;
        }

        List<MainTaskRunLog> mainTaskRunLogs = taskRepository.loadEffectiveMTRL(
                mainTaskList.stream().map(MainTask::getId).collect(Collectors.toList())
        );

        // When several run logs share a main task id, the merge keeps the later one; without the
        // merge function, Collectors.toMap would throw IllegalStateException on the duplicate key.
        Map<Long, MainTaskRunLog> mtrlCluster = mainTaskRunLogs.stream()
                .collect(Collectors.toMap(
                        MainTaskRunLog::getMainTaskId, mtrl -> mtrl, (oldEle, newEle) -> newEle
                ));

        for (MainTask mainTask : mainTaskList) {
            long mainTaskId = mainTask.getId();
            MainTaskRunLog mtrl = mtrlCluster.get(mainTaskId);
            // A task with no effective run log is restarted just like one whose executor is not
            // alive.
            if (mtrl == null || !mtDetector.isExecutorAlive(mtrl)) {
                LOGGER.info("WTCMainExecutorRecycler determine to restart MT[id={}].", mainTaskId);
                bootMT(mainTask);
            }
        }
    }

    /**
     * Single-task form of the scan, callable without the scheduler; a null task or an ended status
     * ends it before any run log is read.
     */
    public static void tryBootMT(long mtId) {
        MainTask mainTask = taskRepository.loadMT(mtId);
        if(mainTask == null || mainTask.getTaskStatus().isEnd()){
            return;
        }

        MainTaskRunLog mtrl = taskRepository.loadEffectiveMTRL(mtId);

        if (mtrl == null || !mtDetector.isExecutorAlive(mtrl)) {
            bootMT(mainTask);
        }
    }


    private static void bootMT(MainTask mainTask) {
        WTCTaskRequest taskRequest = (WTCTaskRequest) WTCSerializationUtils
                .deSerializeFromBase64(mainTask.getTaskReqStr());

        String appId = taskRequest.getAppId();

        // An empty app id is derived from the category, e.g. category "wtpm_match" gives "wtpm".
        if (WTCStringUtils.isEmpty(appId)) {
            String guessAppId = getAppId(taskRequest.getCategory());
            // With no mapping the case is only logged; the app id is then set to null and dispatch
            // still goes ahead.
            if (guessAppId == null) {
                LOGGER.info("WTCMainExecutorRecycler can not find appId for restart MT={}\n, taskReq={}.",
                        mainTask, taskRequest);
            }
            taskRequest.setAppId(guessAppId);
        }

        JobInfo mainTaskExecutorJobInfo = WTCDistributeTaskHelper
                .getMainTaskExecutorJobInfo(taskRequest, null);

        ScheduleServiceHelper.dispatch(mainTaskExecutorJobInfo);
    }


    /**
     * Exact string match of category to app id; any unlisted category, including null, yields
     * null. Note that "wtis_payatt" maps to "wts".
     */
    private static String getAppId(String category){
        if("wtte_tie".equals(category))
            return "wtte";

        if("wtpm_match".equals(category))
            return "wtpm";

        if("wts_roster".equals(category))
            return "wts";

        if("wtis_payatt".equals(category))
            return "wts";

        if("wtpm_supsign".equals(category))
            return  "wtpm";
        if("wtpm_signcard".equals(category))
            return  "wtpm";
        if("wtte_qttie".equals(category))
            return "wtte";

        if("wtte_settle".equals(category))
            return "wtte";
        if("wtp_period".equals(category))
            return  "wtp";
        if("wtpm_billtask".equals(category))
            return "wtpm";

        return null;
    }
}
