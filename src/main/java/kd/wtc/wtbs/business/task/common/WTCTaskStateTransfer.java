/*
 * Changes the status of a task or one of its subtasks and saves the result through a repository
 * chosen by task category. On the task path, a distributed lock keyed by the task id is taken, the
 * task is loaded, its status and timestamps are set, and the counters of a calculation task are
 * rebuilt from its subtasks before the task is saved. On the subtask path, the stored record is
 * read first, and nothing is written when the stored status already matches the target. Otherwise
 * start or end times are stamped, the entity is copied onto the stored record and the record is
 * saved. The public statisticsTask can also be called on its own to fold subtask counters into a
 * parent calculation task.
 */
package kd.wtc.wtbs.business.task.common;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

public class WTCTaskStateTransfer {
    private static final Log logger = LogFactory.getLog(WTCTaskStateTransfer.class);

    /**
     * The request carries only the category, which is what changeState passes along for the
     * repository lookup.
     */
    public static boolean transferToSpecialState(Long taskId, WTCTaskStatus wtcTaskStatus, String taskCategory) {
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        WTCTaskRequest request = new WTCTaskRequest();
        request.setCategory(taskCategory);
        return changeState(taskId, wtcTaskStatus, repository, request);
    }

    private static boolean changeState(Long taskId, WTCTaskStatus wtcTaskStatus, WTCTaskRepository repository, WTCTaskRequest taskRequest) {
        // The key includes the task id, so concurrent changes to the same task run one after
        // another while different tasks do not contend.
        String lockKey = "wtc_changeState" + taskId;
        boolean lockSuccess = false;
        try (DLock lock = DLock.create(lockKey, "wtc_changeState")) {
            int lockTimes = 3000;
            // There are up to three lock attempts, each waiting 3000. If every attempt fails,
            // lockSuccess stays false and the method returns false without loading or saving
            // anything.
            for (int i = 0; i < 3; i++) {
                if (lock.tryLock(lockTimes)) {
                    WTCTaskEntity wtcTaskEntity = repository.loadTaskByTaskId(taskId, null);
                    wtcTaskEntity.setTaskStatus(wtcTaskStatus);
                    beforeStateChange(taskId, wtcTaskStatus, wtcTaskEntity, repository);
                    repository.updateTask(wtcTaskEntity);
                    lockSuccess = true;
                    break;
                }
            }
        } catch (Exception ex) {
            logger.error("updateTask failed", ex);
            return false;
        }

        if (lockSuccess) {
            return true;
        }
        logger.error("DLock tryLock failed");
        return false;
    }


    private static void beforeStateChange(Long taskId, WTCTaskStatus wtcTaskStatus, WTCTaskEntity wtcTaskEntity, WTCTaskRepository repository) {
        Date now = new Date();
        wtcTaskEntity.setRefreshTime(now);
        // For an end status, the cost is the end time minus the start time in milliseconds, for
        // example 150000 for a task that ran 2.5 minutes. The start date must already be set.
        if (wtcTaskStatus.isEnd()) {
            wtcTaskEntity.setEndDate(now);
            wtcTaskEntity.setTimeCost(now.getTime() - wtcTaskEntity.getStartDate().getTime());
        }
        statisticsTask(wtcTaskEntity, repository);
    }

    private static void statisticsTask(WTCTaskEntity task, WTCTaskRepository repository) {
        List<WTCSubTaskEntity> subTaskList = repository.batchLoadSubTaskByTaskId(task.getTaskId(), null);
        // Subtasks are loaded for every task, but only calculation tasks get their counters
        // rebuilt. The false flag makes the counters a fresh sum rather than an addition to the
        // stored values.
        if (!(task instanceof WTCCalTaskEntity)) {
            return;
        }
        WTCCalTaskEntity calTask = (WTCCalTaskEntity) task;
        statisticsTask(subTaskList, calTask, false);
    }

    /**
     * With inc false, the run, succeeded, failed and not-run counters start at zero, so two
     * subtasks with 3 and 5 run files give 8. With inc true, they start from the task's current
     * values, so an existing 10 becomes 18. Total files and total persons are written back
     * unchanged in both cases.
     */
    public static void statisticsTask(List<WTCSubTaskEntity> subTaskList, WTCCalTaskEntity calTask, boolean inc) {
        int totalAttFile = 0;
        int totalAttPerson = 0;
        int runAttFile = 0;
        int succeedAttFile = 0;
        int failedAttFile = 0;
        int notRunAttFile = 0;
        int runAttPerson = 0;
        int succeedAttPerson = 0;
        int failedAttPerson = 0;
        int notRunAttPerson = 0;
        int finishShading = 0;

        totalAttFile = calTask.getTotalAttFile();
        totalAttPerson = calTask.getTotalAttPerson();

        if (inc) {
            runAttFile = calTask.getRunAttFile();
            succeedAttFile = calTask.getSucceedAttFile();
            failedAttFile = calTask.getFailedAttFile();
            notRunAttFile = calTask.getNotRunAttFile();
            runAttPerson = calTask.getRunAttPerson();
            succeedAttPerson = calTask.getSucceedAttPerson();
            failedAttPerson = calTask.getFailedAttPerson();
            notRunAttPerson = calTask.getNotRunAttPerson();
            finishShading = calTask.getFinishedSubTask();
        }

        for (WTCSubTaskEntity wtcSubTaskEntity : subTaskList) {
            // Every subtask in the list must be a calculation subtask, or the cast throws
            // ClassCastException.
            WTCCalSubTaskEntity subTask = (WTCCalSubTaskEntity) wtcSubTaskEntity;
            runAttFile += subTask.getRunAttFile();
            succeedAttFile += subTask.getSucceedAttFile();
            failedAttFile += subTask.getFailedAttFile();
            notRunAttFile += subTask.getNotRunAttFile();
            runAttPerson += subTask.getRunAttPerson();
            succeedAttPerson += subTask.getSucceedAttPerson();
            failedAttPerson += subTask.getFailedAttPerson();
            notRunAttPerson += subTask.getNotRunAttPerson();
            // Counts the subtasks whose status reports isEnd and adds that count to the
            // finished-subtask figure.
            finishShading = subTask.getSubTaskStatus().isEnd() ? finishShading + 1 : finishShading;
        }
        calTask.setTotalAttFile(totalAttFile);
        calTask.setRunAttFile(runAttFile);
        calTask.setSucceedAttFile(succeedAttFile);
        calTask.setFailedAttFile(failedAttFile);
        calTask.setNotRunAttFile(notRunAttFile);
        calTask.setTotalAttPerson(totalAttPerson);
        calTask.setRunAttPerson(runAttPerson);
        calTask.setSucceedAttPerson(succeedAttPerson);
        calTask.setFailedAttPerson(failedAttPerson);
        calTask.setNotRunAttPerson(notRunAttPerson);
        calTask.setFinishedSubTask(finishShading);
    }

    public static boolean transferToSpecialStateSub(Long subTaskId, Long taskId, WTCSubTaskStatus wtcSubTaskStatus, String taskCategory) {
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        return changeStateSub(subTaskId, taskId, wtcSubTaskStatus, repository, taskCategory);
    }

    /**
     * Here the target status is the one already set on the given entity, unlike the overload
     * above, which loads the entity and assigns the status itself.
     */
    public static boolean transferToSpecialStateSub(Long subTaskId, Long taskId, WTCSubTaskEntity wtcSubTaskEntity, String taskCategory) {
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(taskCategory);
        return doChangeStateSub(subTaskId, taskId, repository, taskCategory, wtcSubTaskEntity);
    }

    private static boolean changeStateSub(Long subTaskId, Long taskId, WTCSubTaskStatus wtcSubTaskStatus, WTCTaskRepository repository, String taskCategory) {
        WTCSubTaskEntity wtcSubTaskEntity = repository.loadSubTaskByTaskId(subTaskId);
        wtcSubTaskEntity.setSubTaskStatus(wtcSubTaskStatus);
        return doChangeStateSub(subTaskId, taskId, repository, taskCategory, wtcSubTaskEntity);
    }

    private static boolean doChangeStateSub(Long subTaskId, Long taskId, WTCTaskRepository repository, String taskCategory, WTCSubTaskEntity wtcSubTaskEntity) {
        DynamicObject subTaskDyn = repository.loadSubTaskDynByTaskId(subTaskId);
        WTCSubTaskStatus wtcSubTaskStatus = wtcSubTaskEntity.getSubTaskStatus();

        // The previous status comes from the stored record rather than the entity, so a caller
        // that has already changed the entity is still compared against what is saved.
        WTCSubTaskStatus preSubTaskStatus = WTCSubTaskStatus.from(subTaskDyn.getString("subtaskstatus"));

        // When the status is unchanged, the call returns true without stamping times or writing,
        // so repeated calls with the same status are cheap.
        if(preSubTaskStatus == wtcSubTaskStatus){
            return true;
        }

        wtcSubTaskEntity.setSubTaskStatus(wtcSubTaskStatus);
        beforeStateChangedSub(subTaskId, taskId, wtcSubTaskStatus, taskCategory, wtcSubTaskEntity);

        // The converter copies the entity's fields, including the timestamps just set, onto the
        // stored record, and that record is what gets updated.
        repository.getWTCTaskConverter().transferSubTaskInfoAttribute(wtcSubTaskEntity, subTaskDyn);
        repository.updateSubTaskDyn(subTaskDyn);

        afterStateChangedSub(subTaskId, taskId, wtcSubTaskStatus, taskCategory);
        return true;
    }


    private static void beforeStateChangedSub(Long subTaskId, Long taskId, WTCSubTaskStatus wtcSubTaskStatus, String taskCategory, WTCSubTaskEntity wtcSubTaskEntity) {
        Date now = new Date();
        wtcSubTaskEntity.setRefreshTime(now);
        // RUNNING stamps the start date, and the four terminal statuses stamp the end date. Any
        // other status only refreshes the refresh time.
        if (wtcSubTaskStatus == WTCSubTaskStatus.RUNNING) {
            wtcSubTaskEntity.setStartDate(now);
        } else if (wtcSubTaskStatus == WTCSubTaskStatus.FINISHED
                || wtcSubTaskStatus == WTCSubTaskStatus.ERROR
                || wtcSubTaskStatus == WTCSubTaskStatus.TERMINATED
                || wtcSubTaskStatus == WTCSubTaskStatus.DISPATCH_FAILED) {
            wtcSubTaskEntity.setEndDate(now);
        }
    }

    private static void afterStateChangedSub(Long subTaskId, Long taskId, WTCSubTaskStatus wtcSubTaskStatus, String taskCategory) {

    }



    @Deprecated
    public static boolean transferToSpecialState (Long taskId, WTCTaskStatus wtcTaskStatus, WTCTaskRequest request) {
        // The category comes from the request. Any other request fields are carried into
        // changeState, which does not read them.
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(request.getCategory());
        return changeState(taskId, wtcTaskStatus, repository, request);
    }
    @Deprecated
    public static  boolean transferToSpecialStateSub(Long subTaskId, WTCSubTaskStatus wtcSubTaskStatus, WTCTaskRequest request) {
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(request.getCategory());
        // The parent task id is taken from the request instead of being passed as a separate
        // argument.
        return changeStateSub(subTaskId, request.getTaskId(), wtcSubTaskStatus, repository, request.getCategory());
    }
}
