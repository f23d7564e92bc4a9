/*
 * Turns one serialized task request into a stored main task with sharding tasks, then dispatches
 * those sharding tasks and hands over to progress tracking. executeTask fixes the order: save the
 * task under a save lock or detect a restart, load settings, take the main task lock to add a run
 * log, dispatch the sharding tasks not yet started, then measure progress. Fields such as
 * mainTaskId, timeoutTime, dispatchService and the lifecycle callback are set by initTaskEvn and
 * read by every later step, so it must run first. Per-sharding-task maps keep the business sub
 * task id, dispatch counts and cached dispatch requests.
 */
package kd.wtc.wtbs.business.task.executor;

import java.lang.ref.WeakReference;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.TaskHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.WTCTaskExtHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskDetector;
import kd.wtc.wtbs.business.task.base.MainTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.base.MainTaskRunLog;
import kd.wtc.wtbs.business.task.base.ShardingTask;
import kd.wtc.wtbs.business.task.base.ShardingTaskDetector;
import kd.wtc.wtbs.business.task.base.ShardingTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.ShardingTaskRunLog;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.base.TaskMonitorConfig;
import kd.wtc.wtbs.business.task.base.TaskRepository;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.base.WTCTaskLockUtils;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchService;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class WTCInstrumentedDispatcher extends WTCInstrumentedTask {

    private static final Log log = LogFactory.getLog(WTCInstrumentedDispatcher.class);

    /**
     * Read once at class load from a system property, default 50; a non-numeric value makes
     * parseInt fail there. genAndSaveShardingTaskList saves a batch when its buffer reaches this
     * size, so 120 requests are saved as 50, 50 and 20.
     */
    private static final int ST_BATCH_STORE_SIZE = Integer
        .parseInt(System.getProperty("wtc.task.st.batch.store.size", "50"));
    /**
     * Used when the main task's own timeout is zero or negative; 18000 seconds is five hours.
     */
    static final int DEFAULT_TIMEOUT_IN_SECOND =
        Integer.parseInt(System.getProperty("wtc.task.mt.default.timeout.second", "18000"));

    private static final TaskRepository TASK_REPOSITORY = TaskRepositoryImpl.getInstance();
    private static final MainTaskDetector MT_DETECTOR = new MainTaskDetectorImpl(TASK_REPOSITORY);
    private static final ShardingTaskDetector ST_DETECTOR =
        new ShardingTaskDetectorImpl(TASK_REPOSITORY);

    /**
     * Replaced in executeTask by the callback's config when that is non-null; its maxRetryTimes
     * limits dispatch in bootShardingTask.
     */
    private TaskMonitorConfig monitorConfig = new DefaultMonitorConfig();

    long mainTaskId;
    long bizTaskId;
    String category;
    LocalDateTime timeoutTime;
    WTCTaskDispatchService dispatchService;
    MainTaskLifeCycleCallBack mtLifeCycleCallBack;
    private WTCTaskRequestStd taskReq;

    List<ShardingTaskRunLog> runningSTRLList = new ArrayList<>(16);
    /**
     * Filled when destroyShardingTaskWithoutLock cannot mark a sharding task as failed.
     */
    List<Long> ownershipRepublishQueue = new ArrayList<>(16);
    /**
     * Filled when dispatchShardingTask fails to dispatch a sharding task.
     */
    List<Long> redispatchQueue = new ArrayList<>(16);
    /**
     * Weak references let the garbage collector drop cached requests; getDispatchReqFast reloads
     * and re-caches any that are gone.
     */
    Map<Long, WeakReference<WTCTaskDispatchRequest>> dispatchReqFastHolder = new HashMap<>(16);
    /**
     * Seeded in boot with each sharding task's earlier run count, so retry limits hold across
     * restarts.
     */
    Map<Long, STDispatchInfo> dispatchInfoMap = new HashMap<>(16);
    /**
     * Maps sharding task id to business sub task id for the error and end callbacks.
     */
    Map<Long, Long> bizSubTaskIdMap = new HashMap<>(16);

    /**
     * 根据参数，划分分片任务，并执行分片任务
     */
    @Override
    protected boolean executeTask(RequestContext requestContext, Map<String, Object> params) {
        log.info("WTCMainTaskExecutor receive taskReq={}", params);
        reportProgress(1,
            ResManager.loadKDString("任务处理中", "WTCInstrumentedDispatcher_3", "wtc-wtbs-business"), null);

        // 保存任务
        Boolean isRestart = restartDetectAndSaveTask(params);
        // Null means another executor holds the save lock; returning true ends this run without an
        // error.
        if (isRestart == null) {
            return true;
        }

        // 初始化后续过程依赖的参数
        initTaskEvn();

        // 运行前尝试更新任务最新监控配置
        TaskMonitorConfig taskMonitorConfig = mtLifeCycleCallBack.beforeMainTaskBoot();
        monitorConfig = taskMonitorConfig != null ? taskMonitorConfig : monitorConfig;

        // 执行主任务，准备启动的分片任务
        List<Long> needBootShardingTaskIdList = boot(isRestart);
        // Null covers a missed main task lock, a finished task, a live executor, or a failed run
        // log write.
        if (needBootShardingTaskIdList == null) {
            return true;
        }

        // 主任务启动完成回调
        MainTaskLifeCycleCallBack.reqParamsHolder.set(taskReq.getParams());
        // The request params are set in the shared holder only for this callback and removed right
        // after.
        mtLifeCycleCallBack.onMainTaskBootSuccess(TASK_REPOSITORY.loadMT(mainTaskId), isRestart);
        MainTaskLifeCycleCallBack.reqParamsHolder.remove();

        // 更新主任务状态为RUNNING
        WTCDistributeTaskHelper.advanceMTStatus(mainTaskId, WTCTaskStatus.RUNNING, false);

        // 启动分片任务
        bootShardingTask(needBootShardingTaskIdList);

        // 回调，通知已加入全部分片任务
        mtLifeCycleCallBack.onAllShardingTaskDispatched(bizTaskId);

        // 通过监控进度，执行后续操作
        WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);

        return true;
    }

    /**
     * Returns null when the save lock is missed, true when a task with this bizTaskId and category
     * already exists (a restart), and false when it has just been saved. The request string is
     * removed from params while it is read. The main task is saved first so its generated id can
     * be given to the sharding tasks, and the total count is written once they are all stored.
     */
    private Boolean restartDetectAndSaveTask(Map<String, Object> params) {
        String taskReqStr = (String)params.remove("WTCTaskRequestJsonStr");
        if (StringUtils.isBlank(taskReqStr)) {
            throw new WTCException(WTCStringUtils.format(
                "WTCMainTaskExecutor could not get taskReq[%s] in task params", "WTCTaskRequestJsonStr"));
        }
        MainTask mainTask = genBaseMainTask(taskReqStr);
        remainReqCusParams(taskReqStr);
        bizTaskId = mainTask.getBizTaskId();
        category = mainTask.getCategory();
        taskReqStr = null;
        DLock lock = null;
        boolean locked = false;
        try {
            // The lock is keyed by bizTaskId and category because the main task id does not exist
            // yet.
            lock = WTCTaskLockUtils.getMainTaskLock4SaveTask(bizTaskId, category);
            locked = lock.tryLock();
            if (!locked) {
                log.warn(
                    "WTCMainTaskExecutor try to save task, but detected other executor have been do it.");
                return null;
            }

            boolean restart = MT_DETECTOR.existSameTask(bizTaskId, category);
            if (!restart) {
                try (TXHandle txHandle = TX.requiresNew()) {
                    try {
                        TASK_REPOSITORY.saveMT(mainTask);
                        long mtId = mainTask.getId();

                        int stCount = genAndSaveShardingTaskList(params, mtId);
                        mainTask.setTotalShardingTask(stCount);
                        TASK_REPOSITORY.updateMT(mainTask);
                    } catch (Exception exp) {
                        // Rolling back the new transaction and rethrowing keeps a main task from
                        // being stored without its sharding tasks.
                        txHandle.markRollback();
                        throw exp;
                    }
                }
            }
            return restart;
        } finally {
            // Unlocks only when the lock was taken, but always closes it.
            if (lock != null) {
                if (locked) {
                    lock.unlock();
                }
                lock.close();
            }
        }
    }

    private void remainReqCusParams(String taskReqStr) {
        taskReq = (WTCTaskRequestStd)WTCSerializationUtils.deSerializeFromBase64(taskReqStr);
    }

    /**
     * Reloads the stored main task so the fresh and the restart paths both use the persisted id
     * and start date. Example: start 10:00 with timeout 0 gives 18000 seconds, so timeoutTime is
     * 15:00.
     */
    private void initTaskEvn() {
        // load main task
        MainTask mainTask = TASK_REPOSITORY.loadMT(bizTaskId, category);

        // resolve parameters
        int timeoutInSecond = mainTask.getTimeoutInSecond();
        timeoutInSecond = timeoutInSecond > 0 ? timeoutInSecond : DEFAULT_TIMEOUT_IN_SECOND;
        mainTaskId = mainTask.getId();
        bizTaskId = mainTask.getBizTaskId();
        category = mainTask.getCategory();
        timeoutTime = mainTask.getStartDate().plusSeconds(timeoutInSecond);
        dispatchService = TaskConfig.getDispatchService(category);
        mtLifeCycleCallBack = TaskConfig.getMainTaskLifeCycleCallBack(category);
    }

    private List<Long> boot(boolean restart) {
        DLock lock = null;
        boolean locked = false;
        try {
            lock = WTCTaskLockUtils.getMainTaskLock(mainTaskId);
            locked = lock.tryLock();
            if (!locked) {
                log.warn(
                    "WTCMainTaskExecutor try to boot task[mtid={}], but detected other executor have been do it.",
                    mainTaskId);
                return null;
            }

            // Another executor still alive or a finished task means there is nothing for this run
            // to boot.
            boolean executorAlive = MT_DETECTOR.isExecutorAlive(mainTaskId);
            boolean end = MT_DETECTOR.isEnd(mainTaskId);
            if (end || executorAlive) {
                log.warn(
                    "WTCMainTaskExecutor try to boot task[mtid={}], but detected task finished={} or still running={}.",
                    mainTaskId, end, executorAlive);
                return null;
            }
            try (TXHandle handle = TX.requiresNew()) {
                try {
                    // 无论重启调度日志一直增加
                    MainTaskRunLog oldML = TASK_REPOSITORY.loadEffectiveMTRL(mainTaskId);
                    MainTaskRunLog mtRunLog =
                        MainTaskRunLog.newLog(mainTaskId, Instance.getInstanceId(), super.taskId);
                    if (oldML != null) {
                        mtRunLog.setProgress(oldML.getProgress());
                        mtRunLog.setReportData(oldML.getReportData());
                        oldML.setCurrent(false);
                        TASK_REPOSITORY.updateMTRL(oldML);
                    }
                    TASK_REPOSITORY.saveMTRL(mtRunLog);
                    handle.commit();
                } catch (Throwable exp) {
                    log.warn(
                        "WTCMainTaskExecutor try to boot task[mtid={}], but newRunLog failed{}",
                        mainTaskId, exp);
                    handle.markRollback();
                    return null;
                }
            }
        } finally {
            if (lock != null) {
                if (locked) {
                    lock.unlock();
                }
                lock.close();
            }
        }

        // Every sharding task of this main task, used both for the sub task id map and for the
        // list returned below.
        List<DynamicObject> stList =
            TASK_REPOSITORY.queryST(mainTaskId, null, "id,bizsubtaskid");
        for (DynamicObject st : stList) {
            long shardingTaskId = st.getLong("id");
            long bizSubTaskId = st.getLong("bizsubtaskid");
            bizSubTaskIdMap.put(shardingTaskId, bizSubTaskId);
        }

        // 避免有执行器丢失的ST（刚分发完成，执行ST对应的STRL表还没有写入执行器ID
        // 重新分发相关ST
        List<ShardingTaskRunLog> effectiveSTRLList =
            TASK_REPOSITORY.loadAllEffectiveSTRL(mainTaskId);
        // Sharding tasks with an open run log count as running and are not booted again.
        runningSTRLList.addAll(effectiveSTRLList);
        // 对于同一个任务调度器中分发时可能会执行器ID会查不到，这时候重新启动一遍
        fastRebootSTWhichMaybeLost(effectiveSTRLList);

        // 排除已分片任务集合
        Set<Long> excludeSTID = effectiveSTRLList.stream()
            .map(ShardingTaskRunLog::getShardingTaskId).collect(Collectors.toSet());
        log.info(
            "WTCMainTaskExecutor booting, detected have been booted ShardingTask's ID Collections:{}.",
            excludeSTID);

        // 统计之前的执行次数
        Map<Long, Integer> stRunTimesMap = TASK_REPOSITORY.queryAllSTRunTimes(mainTaskId);
        for (Map.Entry<Long, Integer> entry : stRunTimesMap.entrySet()) {
            dispatchInfoMap.put(entry.getKey(), STDispatchInfo.newOne(entry.getValue()));
        }

        // 返回尚无执行日志、需要启动的分片任务
        return stList.stream().map(ele -> ele.getLong("id"))
            .filter(stId -> !excludeSTID.contains(stId)).collect(Collectors.toList());
    }

    /**
     * 快速启动之前分发过但是没有拿到执行器ID的分片任务
     * 
     * @param effectiveSTRLList 未关闭的ST执行日志
     */
    private void fastRebootSTWhichMaybeLost(List<ShardingTaskRunLog> effectiveSTRLList) {
        // An empty executor id marks a sharding task that was dispatched but never picked up.
        List<Long> fastRebootSTIDList = effectiveSTRLList.stream()
            .filter(strl -> WTCStringUtils.isEmpty(strl.getExecutorId()))
            .map(ShardingTaskRunLog::getShardingTaskId).collect(Collectors.toList());
        dispatchShardingTask(fastRebootSTIDList);
    }

    /**
     * Skips duplicate ids. A sharding task whose stored run count has reached maxRetryTimes is
     * marked as an error and reported instead of dispatched: with limit 3 and count 3, reachLimit
     * is true. A failed dispatch is also treated as a sharding task error right away.
     */
    private void bootShardingTask(List<Long> shardingTaskIdList) {
        HashSet<Long> dispatchRecord = new HashSet<>(shardingTaskIdList.size());
        for (Long shardingTaskId : shardingTaskIdList) {
            if (dispatchRecord.contains(shardingTaskId)) {
                continue;
            }
            dispatchRecord.add(shardingTaskId);
            WTCTaskDispatchRequest dispatchReq = getDispatchReqFast(shardingTaskId);
            STDispatchInfo stDispatchInfo = dispatchInfoMap.computeIfAbsent(shardingTaskId,
                key -> STDispatchInfo.newOne());
            if (stDispatchInfo.reachLimit(monitorConfig.maxRetryTimes())) {
                // 判定任务执行失败
                log.warn(
                    "WTCMainTaskExecutor detected the shardingTask[id={}] publish ownership reach max limit times:{}, now judged it can not be finished, so destroy it.",
                    shardingTaskId, monitorConfig.maxRetryTimes());
                destroyShardingTaskWithoutLock(shardingTaskId);
                // 判定子任务执行失败回调
                mtLifeCycleCallBack.onShardingTaskBeJudgedError(bizTaskId,
                    bizSubTaskIdMap.get(shardingTaskId));
                WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskIdMap.get(shardingTaskId),
                    category);
                continue;
            }
            try {
                // The cached request is reused, so these params are written into it before each
                // dispatch.
                dispatchReq.putParam("WTCShardingTaskId", shardingTaskId);
                dispatchReq.putParam("category", category);
                dispatchService.dispatch(dispatchReq);
            } catch (Exception exp) {
                log.error(
                    "WTCMainTaskExecutor booting shardingTask[id={}], but dispatch it failed, exp=\n",
                    shardingTaskId, exp);
                // 分发失败，判定分片任务执行失败
                destroyShardingTaskWithoutLock(shardingTaskId);
                mtLifeCycleCallBack.onShardingTaskBeJudgedError(bizTaskId,
                    bizSubTaskIdMap.get(shardingTaskId));
                WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskIdMap.get(shardingTaskId),
                    category);
            }
        }
    }

    /**
     * Unlike bootShardingTask, it checks no retry limit and puts a failed dispatch on
     * redispatchQueue instead of marking an error. Both times are reset before the dispatch
     * attempt.
     */
    private void dispatchShardingTask(List<Long> shardingTaskIdList) {
        HashSet<Long> dispatchRecord = new HashSet<>(shardingTaskIdList.size());
        for (Long shardingTaskId : shardingTaskIdList) {
            if (dispatchRecord.contains(shardingTaskId)) {
                continue;
            }
            dispatchRecord.add(shardingTaskId);
            WTCTaskDispatchRequest dispatchReq = getDispatchReqFast(shardingTaskId);
            STDispatchInfo stDispatchInfo = dispatchInfoMap.computeIfAbsent(shardingTaskId,
                key -> STDispatchInfo.newOne());
            stDispatchInfo.refreshDispatchTime();
            stDispatchInfo.refreshResponseTime();
            try {
                dispatchReq.putParam("WTCShardingTaskId", shardingTaskId);
                dispatchService.dispatch(dispatchReq);
            } catch (Exception exp) {
                log.error(
                    "WTCMainTaskExecutor dispatch shardingTask[id={}], but dispatch it failed, exp=\n",
                    shardingTaskId, exp);
                push2RedispatchQueue(shardingTaskId);
            }
        }
    }

    /**
     * TX.required joins any current transaction. A task not yet ended is set to ERROR with a
     * closing run log at progress 100 that names this instance. On any failure the work is rolled
     * back and the id queued for ownership republish; the return is null if loading failed.
     */
    private ShardingTask destroyShardingTaskWithoutLock(long shardingTaskId) {
        try (TXHandle txHandle = TX.required()) {
            ShardingTask newestST = null;
            try {
                newestST = TASK_REPOSITORY.loadST(shardingTaskId);
                if (!ST_DETECTOR.isEnd(newestST)) {
                    newestST.setSubTaskStatus(WTCSubTaskStatus.ERROR);
                    newestST.setUpdateTime(LocalDateTime.now());
                    newAndSaveSTRL(shardingTaskId, mainTaskId, true);
                    TASK_REPOSITORY.updateST(newestST);
                }
            } catch (Exception exp) {
                txHandle.markRollback();
                push2OwnershipRepublishQueue(shardingTaskId);
            }
            return newestST;
        }
    }

    @Override
    protected int measureProgress() {
        return MAX_PROGRESS;
    }

    @Override
    protected boolean isStop() {
        // 主任务状态为终止状态
        boolean stop = MT_DETECTOR.isStop(mainTaskId);
        if (stop) {
            return true;
        }

        // 主任务超时
        if (LocalDateTime.now().isAfter(timeoutTime)) {
            log.info("WTCMainTaskExecutor detected mainTask[id={}] timeout, now stop it.",
                mainTaskId);
        } else if (!TaskHelper.isStop(taskId)) {
            // 未超时且调度任务未被终止
            return false;
        }

        if (stopNow()) {
            WTCDistributeTaskHelper.advanceMTStatus(mainTaskId, WTCTaskStatus.TERMINATED, true);
        } else {
            WTCDistributeTaskHelper.advanceMTStatus(mainTaskId, WTCTaskStatus.TERMINATING, false);
            mtLifeCycleCallBack.onAcceptTerminating(bizTaskId, category);
            reportProgress(1, ResManager.loadKDString("任务终止中", "WTCInstrumentedDispatcher_4",
                "wtc-wtbs-business"), null);
        }
        return true;
    }


    /**
     * On a cache miss it deserializes the request stored on the sharding task. Each call sets the
     * current request on it, whether cached or not.
     */
    private WTCTaskDispatchRequest getDispatchReqFast(Long shardingTaskId) {
        WeakReference<WTCTaskDispatchRequest> dispatchReqWrapper =
            dispatchReqFastHolder.get(shardingTaskId);
        WTCTaskDispatchRequest dispatchReq =
            dispatchReqWrapper == null ? null : dispatchReqWrapper.get();
        if (dispatchReq == null) {
            ShardingTask shardingTask = TASK_REPOSITORY.loadST(shardingTaskId);
            dispatchReq = (WTCTaskDispatchRequest)WTCSerializationUtils
                .deSerializeFromBase64(shardingTask.getDispatchReqStr());
            dispatchReqFastHolder.put(shardingTaskId, new WeakReference<>(dispatchReq));
        }
        dispatchReq.setTaskRequest(taskReq);
        return dispatchReq;
    }

    /**
     * The new run log carries the report data of the last failed run, if any. With fillExecutorId
     * it is saved as finished, at progress 100, by this instance.
     */
    private ShardingTaskRunLog newAndSaveSTRL(long shardingTaskId, long mainTaskId,
        boolean fillExecutorId) {
        ShardingTaskRunLog lastSTRL = TASK_REPOSITORY.loadLastFailSTRL(shardingTaskId);
        String preTimeReportData = null;
        if (lastSTRL != null) {
            preTimeReportData = lastSTRL.getReportData();
        }
        ShardingTaskRunLog stRunLog =
            ShardingTaskRunLog.newInstance(mainTaskId, shardingTaskId, preTimeReportData);
        if (fillExecutorId) {
            stRunLog.setProgress(100);
            stRunLog.setExecutorId(Instance.getInstanceId());
        }
        TASK_REPOSITORY.saveSTRL(stRunLog);
        return stRunLog;
    }

    private void push2RedispatchQueue(long shardingTaskId) {
        redispatchQueue.add(shardingTaskId);
    }

    private void push2OwnershipRepublishQueue(long shardingTaskId) {
        ownershipRepublishQueue.add(shardingTaskId);
    }

    /**
     * Builds an unsaved main task in state NEW with id 0, zero counts and start time equal to
     * create time; the sharding task count is filled in after the sharding tasks are saved.
     */
    public static MainTask genBaseMainTask(String taskReqStr) {
        WTCTaskRequestStd taskReq =
            (WTCTaskRequestStd)WTCSerializationUtils.deSerializeFromBase64(taskReqStr);
        LocalDateTime now = LocalDateTime.now();

        MainTask mainTask = new MainTask();
        mainTask.setTaskReqStr(taskReqStr);
        mainTask.setId(0L);
        mainTask.setBizTaskId(taskReq.getTaskId());
        mainTask.setCategory(taskReq.getCategory());
        mainTask.setTimeoutInSecond(taskReq.getTimeoutInSecond());
        mainTask.setHasShardingTask(true);
        mainTask.setTotalShardingTask(0);
        mainTask.setCreatorId(taskReq.getCreatorId());
        mainTask.setCreateTime(now);
        mainTask.setStartDate(now);
        mainTask.setEndDate(null);
        mainTask.setTimeCost(0L);
        mainTask.setTaskStatus(WTCTaskStatus.NEW);
        mainTask.setFinishedShardingTask(0);
        mainTask.setUpdateTime(now);
        return mainTask;
    }

    /**
     * Removes the dispatch list from params, fails when it is blank, and empties the deserialized
     * list while converting it. Returns the number of sharding tasks saved, 0 for an empty list,
     * which becomes the main task's total.
     */
    public static int genAndSaveShardingTaskList(Map<String, Object> params, long mtId) {
        String dispatchReqListStr = (String)params.remove("WTCTaskDispatchRequest");
        if (StringUtils.isBlank(dispatchReqListStr)) {
            throw new WTCException(WTCStringUtils.format(
                "WTCMainTaskExecutor could not get dispatchReq[%s] in task params", "WTCTaskDispatchRequest"));
        }

        LocalDateTime now = LocalDateTime.now();
        List<WTCTaskDispatchRequest> dispatchReqList =
            (List<WTCTaskDispatchRequest>)WTCSerializationUtils
                .deSerializeFromBase64(dispatchReqListStr);
        dispatchReqListStr = null;
        int cnt = 0;
        List<ShardingTask> tmp = new ArrayList<>(16);
        for (Iterator<WTCTaskDispatchRequest> iterator = dispatchReqList.iterator(); iterator
            .hasNext();) {
            WTCTaskDispatchRequest req = iterator.next();
            iterator.remove();
            ShardingTask shardingTask = new ShardingTask();
            shardingTask.setDispatchReqStr(WTCSerializationUtils.serializeToBase64(req));
            shardingTask.setId(0L);
            shardingTask.setMainTaskId(mtId);
            shardingTask.setBizSubTaskId(req.getShardingTask().getSubTaskId());
            shardingTask.setIndex(req.getShardingTask().getIndex());
            shardingTask.setCreateTime(now);
            shardingTask.setSubTaskStatus(WTCSubTaskStatus.NEW);
            shardingTask.setUpdateTime(now);
            tmp.add(shardingTask);
            if (tmp.size() >= ST_BATCH_STORE_SIZE) {
                TASK_REPOSITORY.saveST(tmp);
                cnt += tmp.size();
                tmp.clear();
            }
        }
        if (!tmp.isEmpty()) {
            TASK_REPOSITORY.saveST(tmp);
            cnt += tmp.size();
        }
        return cnt;
    }

    /**
     * Builds sharding tasks in memory with main task id 0 and saves nothing.
     */
    @Deprecated
    public static List<ShardingTask> genShardingTaskList(String dispatchReqListStr) {
        LocalDateTime now = LocalDateTime.now();
        List<WTCTaskDispatchRequest> dispatchReqList =
            (List<WTCTaskDispatchRequest>)WTCSerializationUtils
                .deSerializeFromBase64(dispatchReqListStr);
        log.info("WTCMainTaskExecutor accept shardingList:{}", dispatchReqList);

        return dispatchReqList.stream().map(req -> {
            ShardingTask shardingTask = new ShardingTask();
            shardingTask.setDispatchReqStr(WTCSerializationUtils.serializeToBase64(req));
            
            shardingTask.setId(0L);
            shardingTask.setMainTaskId(0L);
            shardingTask.setBizSubTaskId(req.getShardingTask().getSubTaskId());
            shardingTask.setIndex(req.getShardingTask().getIndex());
            shardingTask.setCreateTime(now);
            shardingTask.setSubTaskStatus(WTCSubTaskStatus.NEW);
            shardingTask.setUpdateTime(now);
            return shardingTask;
        }).collect(Collectors.toList());
    }

    /**
     * Dispatch state kept per sharding task; both times start at creation time.
     */
    private static class STDispatchInfo {
        private LocalDateTime lastResponseTime;
        private LocalDateTime lastDispatchTime;
        private int publishOwnershipTimes;

        public STDispatchInfo() {
            LocalDateTime now = LocalDateTime.now();
            this.lastResponseTime = now;
            this.lastDispatchTime = now;
            this.publishOwnershipTimes = 0;
        }

        public static STDispatchInfo newOne() {
            return new STDispatchInfo();
        }

        /**
         * Seeds the count with a stored run count, which reachLimit then compares with the limit.
         */
        public static STDispatchInfo newOne(int dispatchTimes) {
            STDispatchInfo stDispatchInfo = new STDispatchInfo();
            stDispatchInfo.publishOwnershipTimes = dispatchTimes;
            return stDispatchInfo;
        }

        public void refreshDispatchTime() {
            this.lastDispatchTime = LocalDateTime.now();
        }

        public void refreshResponseTime() {
            this.lastResponseTime = LocalDateTime.now();
        }

        /**
         * With limit 3, counts of 3 or more reach it; a limit of 0 is reached at once.
         */
        public boolean reachLimit(int limit) {
            return publishOwnershipTimes >= limit;
        }

        public LocalDateTime getLastResponseTime() {
            return lastResponseTime;
        }

        public LocalDateTime getLastDispatchTime() {
            return lastDispatchTime;
        }
    }

}
