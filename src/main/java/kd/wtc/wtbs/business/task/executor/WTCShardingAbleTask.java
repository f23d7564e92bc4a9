/*
 * Runs one shard of a distributed main task as a scheduled job. It turns each incoming message
 * into a parsed task parameter, claims the shard under a distributed lock, runs the subclass
 * business code and records the outcome. Control goes execute, initPreEvn, parseParams, doExecute,
 * initRunEvn, selfDetect and then the abstract execute, and every exit path either acks the
 * message or denies it so it is delivered again. Instance fields hold per-run state filled in that
 * order, while the static repository, detectors and reporter are shared by all instances. Subclass
 * hooks are called through wrappers that log and swallow their exceptions, and the nested helper
 * lets business code report progress or stop by subtask ID while it runs.
 */
package kd.wtc.wtbs.business.task.executor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.api.ShardingTask;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.WTCTaskExtHelper;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskDetector;
import kd.wtc.wtbs.business.task.base.MainTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.base.ShardingTaskDetector;
import kd.wtc.wtbs.business.task.base.ShardingTaskDetectorImpl;
import kd.wtc.wtbs.business.task.base.ShardingTaskExLog;
import kd.wtc.wtbs.business.task.base.ShardingTaskProgressReporter;
import kd.wtc.wtbs.business.task.base.ShardingTaskProgressReporterImpl;
import kd.wtc.wtbs.business.task.base.ShardingTaskRunLog;
import kd.wtc.wtbs.business.task.base.TaskConfig;
import kd.wtc.wtbs.business.task.base.TaskMonitorConfig;
import kd.wtc.wtbs.business.task.base.TaskRepository;
import kd.wtc.wtbs.business.task.base.TaskRepositoryImpl;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.base.WTCTaskLockUtils;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public abstract class WTCShardingAbleTask extends AbstractTask implements ShardingTask {

    protected static final Log log = LogFactory.getLog(WTCShardingAbleTask.class);
    // 停顿N纳秒后再deny
    private static long PARK_NANOS_BEFORE_DENY_MESSAGE = Long.parseLong(System.getProperty("wtc.task.st.park.nanos.befoer.deny", "30000000000"));
    /**
     * The repository, detectors and reporter are static, so every executor instance in the process
     * shares them, and each is built over the same repository.
     */
    private static final TaskRepository taskRepository = TaskRepositoryImpl.getInstance();
    private static final MainTaskDetector mtDetector = new MainTaskDetectorImpl(taskRepository);
    private static final ShardingTaskDetector stDetector = new ShardingTaskDetectorImpl(taskRepository);
    private static final ShardingTaskProgressReporter stReporter = new ShardingTaskProgressReporterImpl(taskRepository);
    // 主任务的生命周期回调方法
    private MainTaskLifeCycleCallBack mtLifeCycleCallBack;
    // 主任务的监控配置项，默认为DefaultMonitorConfig，可被生命周期回调提供的配置替换
    private TaskMonitorConfig monitorConfig = new DefaultMonitorConfig();
    /**
     * Database ID of the main task, set by initRunEvn from the loaded record; it stays 0 until
     * then, so failures before that point can use only shardingTaskId.
     */
    private long mainTaskId;
    // 业务主任务ID
    private long bizTaskId;
    // 主任务类别
    private String category;
    /**
     * Shard record loaded in initRunEvn; selfDetect sets its status to RUNNING, and advanceST2End
     * later moves it to its end status.
     */
    private kd.wtc.wtbs.business.task.base.ShardingTask shardingTask;
    // 分片任务ID
    private long shardingTaskId;
    // 业务分片任务ID
    private long bizSubTaskId;
    // 当前的分片任务执行日志
    private ShardingTaskRunLog stRunLog;
    // 任务ACK对象
    private MessageAcker messageAcker;
    // 任务MessageId
    private String messageId;

    // ========================================模板方法区========================================
    protected abstract void execute(RequestContext requestContext, WTCTaskParam taskParam);

    /**
     * Hook for slim messages; returning null (the default) or throwing makes
     * getSlimShardingDetailList load the details from the category's repository instead.
     */
    protected List<Object> doGetShardingDetailList(long mainTaskId, long subTaskId, String category) {
        return null;
    }

    /**
     * Hook for messages that carry the detail JSON; null or an exception falls back to
     * deserializing the JSON as a list of WTCTaskCalShardingDetail.
     */
    protected List<Object> convert2ShardingDetailList(String taskShardingDetailListJsonStr) {
        return null;
    }

    /**
     * Asked in selfDetect once the shard is claimable; true marks the shard FINISHED without
     * running the business code, and an exception counts as false.
     */
    protected boolean isBizEnd(long subTaskId) {
        return false;
    }

    /**
     * Called when the main task is stopped or timed out just after this instance wins the shard;
     * true (the default) still runs the business code, false ends the shard as TERMINATED.
     */
    protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
        return true;
    }

    /**
     * Called when business code throws anything but a user stop; true rethrows, so the run log is
     * cleared and the message denied for redelivery. It is checked before onBizCodeError.
     */
    protected boolean retry(WTCTaskParam taskParam, Throwable throwable) {
        return false;
    }

    /**
     * Called only when retry returns false; true records the shard as FINISHED instead of ERROR,
     * though the error is still reported.
     */
    protected boolean onBizCodeError(WTCTaskParam taskParam, Throwable throwable) {
        return false;
    }
    // ========================================ACK/DENY区========================================

    public void setMessageAckInfo(MessageAcker messageAcker, String messageId) {
        // Both values must be set together; denyST and ackST do nothing while messageAcker is
        // null, so without this call the message is never acked or denied.
        if (null == messageAcker || null == messageId)
            throw new IllegalArgumentException("Can not allow null arguments, messageAcker=" + messageAcker + ", messageId=" + messageId);
        this.messageAcker = messageAcker;
        this.messageId = messageId;
    }

    private void denyST() {
        // 未设置messageAcker时不处理
        if (null != messageAcker) {
            // Blocks the calling thread for the configured time before every deny; the default of
            // 30000000000 nanoseconds is 30 seconds, so a redelivered message arrives no sooner
            // than that.
            LockSupport.parkNanos(PARK_NANOS_BEFORE_DENY_MESSAGE);
            messageAcker.deny(this.messageId);
            log.info("WTCShardingExecutor deny shardingTask:{}, messageId{}", shardingTaskId, messageId);
        }
    }

    private void ackST() {
        // 未设置messageAcker时不处理
        if (null != messageAcker) {
            // Acking settles the message whether the shard finished, failed or was judged an
            // error, so no redelivery follows.
            messageAcker.ack(this.messageId);
            log.info("WTCShardingExecutor ack shardingTask:{}, messageId{}", shardingTaskId, messageId);
        }
    }

    // ========================================标准执行流程区(START)========================================

    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // Entry without sharding info; the ShardingParam stored in the task parameter is then
        // null.
        this.execute(requestContext, params, null);
    }

    /**
     * 对应的子任务执行入口
     */
    public void execute(RequestContext requestContext, Map<String, Object> params, ShardingParam shardingParam) throws KDException {
        // Must run first: it reads the shard ID and category straight from the raw map, so the
        // error path below has an ID and a callback even when parsing fails.
        initPreEvn(params);
        final WTCTaskParam taskParam;
        try {
            log.info("WTCShardingExecutor accept task[shardingTaskId={}] and then begin parse param.\n requestContext:{}\n params:{}\n shardingParam:{}",
                    shardingTaskId, requestContext, params, shardingParam);
            // parseParams removes each key it reads from params, so the map left in the task
            // parameter holds only the remaining business entries.
            taskParam = parseParams(params, shardingParam);
            log.info("WTCShardingExecutor parse param success, taskParam:{}", taskParam);
        } catch (Throwable throwable) {
            log.warn("WTCShardingExecutor parse param failed, now exist execute. throwable:", throwable);
            ShardingTaskExLog exLog = new ShardingTaskExLog();
            exLog.setShardingTaskId(shardingTaskId);
            exLog.setExStr(WTCDistributeTaskHelper.getStackTraceMessage(throwable));
            // Before initRunEvn only the shard ID from the raw map is known, so the error is
            // recorded against that ID.
            stReporter.reportError(exLog);
            // Either destroys the shard and acks, or denies the message for a later attempt.
            judgeSTErrorBeforeInitEvn();
            return;
        }
        doExecute(requestContext, taskParam);
    }

    private void judgeSTErrorBeforeInitEvn() {
        // When the locked destroy returns true, the shard is treated as ended in error: callbacks
        // run, main-task progress is measured and the message is acked; otherwise the message is
        // denied and comes back after the pause.
        if (WTCDistributeTaskHelper.destroyShardingTaskWithLock(shardingTaskId)) {
            onShardingTaskBeJudgedError();
            WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
            ackST();
        } else {
            denyST();
        }
    }

    private void onShardingTaskBeJudgedError() {
        // Reloads both records by ID because this runs before initRunEvn has filled bizTaskId,
        // bizSubTaskId or category.
        kd.wtc.wtbs.business.task.base.ShardingTask shardingTask = taskRepository.loadST(shardingTaskId);
        MainTask mainTask = taskRepository.loadMT(shardingTask.getMainTaskId());
        mtLifeCycleCallBack.onShardingTaskBeJudgedError(mainTask.getBizTaskId(), shardingTask.getBizSubTaskId());
        WTCTaskExtHelper.afterSubTaskEnd(mainTask.getBizTaskId(), shardingTask.getBizSubTaskId(), mainTask.getCategory());
    }

    private void initPreEvn(Map<String, Object> params) {
        // Falls back to 0 when the key is absent; the cast expects a Long value in the map.
        this.shardingTaskId = (long) params.getOrDefault("WTCShardingTaskId", 0L);
        final String category = (String) params.getOrDefault("category", "");
        // The lifecycle callback is chosen per category; an empty category is passed through as
        // is.
        this.mtLifeCycleCallBack = TaskConfig.getMainTaskLifeCycleCallBack(category);
        // A null config keeps DefaultMonitorConfig; a non-null one replaces it, changing the
        // maxRetryTimes used by tryCreateSTRL.
        final TaskMonitorConfig taskMonitorConfig = mtLifeCycleCallBack.getTaskMonitorConfig();
        if (taskMonitorConfig != null) {
            this.monitorConfig = taskMonitorConfig;
            log.info("WTCShardingExecutor replace monitorConfig for shardingTask[id={}], maxRetryTimes={}", shardingTaskId, monitorConfig.maxRetryTimes());
        }
    }

    private void initRunEvn(WTCTaskParam taskParam) {
        // The parameter's main task ID is the business ID; the repository resolves it together
        // with the category to the stored main task, whose own ID is kept separately in
        // mainTaskId.
        final MainTask mainTask = taskRepository.loadMT(taskParam.getMainTaskId(), taskParam.getTaskCategory());
        if (mainTask == null)
            throw new IllegalStateException("WTCShardingExecutor can not find mainTask by bizTaskId=" + taskParam.getMainTaskId() + ", category=" + taskParam.getTaskCategory());

        // The shard is looked up by stored main-task ID plus business subtask ID; either lookup
        // returning null throws, which doExecute treats as a pre-run error. On success
        // shardingTaskId is replaced by the loaded record's ID.
        final kd.wtc.wtbs.business.task.base.ShardingTask chkShardingTask = taskRepository.loadST(mainTask.getId(), taskParam.getTaskId());
        if (chkShardingTask == null)
            throw new IllegalStateException("WTCShardingExecutor can not find shardingTask by mainTaskId=" + mainTask.getId() + ", bizSubTaskId=" + taskParam.getTaskId());

        // 主任务ID
        this.mainTaskId = mainTask.getId();
        // 业务主任务ID
        this.bizTaskId = taskParam.getMainTaskId();
        // 任务类别
        this.category = taskParam.getTaskCategory();
        // 当前分片任务在DB中对应的记录
        this.shardingTask = chkShardingTask;
        // 分片任务ID
        this.shardingTaskId = this.shardingTask.getId();
        // 业务分片任务ID
        this.bizSubTaskId = taskParam.getTaskId();
    }

    /**
     * Expects initPreEvn to have run, since the error and end paths use the lifecycle callback it
     * sets.
     */
    public void doExecute(RequestContext requestContext, WTCTaskParam taskParam) {
        boolean shouldExecute;
        try {
            initRunEvn(taskParam);
            log.info("WTCShardingExecutor init run time environment success, mainTaskId={}, shardingTask={}, shardingTaskId={}, bizSubTaskId={}", mainTaskId, shardingTask, shardingTaskId, bizSubTaskId);
            // Kept false until selfDetect claims the shard, so the outer catch clears the run log
            // and notifies the callback only when this instance owns the shard.
            shouldExecute = false;
        } catch (Throwable throwable) {
            log.warn("WTCShardingExecutor init run time environment failed, now exist execute. throwable:", throwable);
            // Failure to find the main task or the shard ends here through
            // judgeSTErrorBeforeInitEvn, without running business code.
            ShardingTaskExLog stExLog = WTCDistributeTaskHelper.genSTExLog(shardingTaskId, stRunLog, "WTCShardingExecutor init run time environment failed.", throwable, false);
            stReporter.reportError(stExLog);
            judgeSTErrorBeforeInitEvn();
            return;
        }
        try {
            // selfDetect acks or denies the message itself whenever it returns false, so this path
            // just returns.
            shouldExecute = selfDetect();
            log.info("WTCShardingExecutor try to preempt executive power of shardingTask[id={}], preempt result:{}", shardingTaskId, shouldExecute);
            // 未抢占到执行权限
            if (!shouldExecute) {
                log.info("WTCShardingExecutor can not preempt executive power, taskParam:{}", taskParam);
                return;
            }
            // 如果任务执行到这里，代表当前实例已抢占到该分片任务的执行权限了
            // 优先级1：bizTerminate 优先级2：taskTimeout
            if (isStop() || isTimeOut()) {
                // Stop is checked before timeout; either one lets the subclass decide whether the
                // already claimed shard still runs.
                boolean stillExecuteBizCode = true;
                try {
                    stillExecuteBizCode = onSubTaskTerminatedBeforeExecute0(taskParam);
                } catch (Throwable throwable) {
                    log.info("WTCShardingExecutor execute onSubTaskTerminatedBeforeExecute failed, taskParam:{}. ", taskParam);
                }
                if (!stillExecuteBizCode) {
                    log.info("WTCShardingExecutor detected shardingTask should be terminate, taskParam:{}. decision skip execute the bizCode", taskParam);
                    // A skipped shard still goes through the same end steps as a normal run: run
                    // log ended, shard set TERMINATED, callbacks, main-task progress, ack.
                    WTCDistributeTaskHelper.advanceSTRL2End(stRunLog);
                    WTCDistributeTaskHelper.advanceST2End(shardingTask, WTCSubTaskStatus.TERMINATED);
                    // 任务执行结束，执行bizCode后的回调，每个任务都将在此回调
                    mtLifeCycleCallBack.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, stRunLog.getReportData());
                    WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
                    WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
                    ackST();
                    return;
                } else {
                    log.info("WTCShardingExecutor detected shardingTask should be terminate, taskParam:{}. but decision still execute the bizCode", taskParam);
                }
            }
            // 登记当前执行器，供WTCShardingTaskHelper按bizSubTaskId查找
            WTCShardingTaskHelper.holder.put(bizSubTaskId, this);
            WTCSubTaskStatus shardingTaskStatus;
            try {
                // ========================================正式执行业务逻辑代码========================================
                log.info("WTCShardingExecutor is all ready to execute biz code.");
                // Business code runs while this executor is registered, so it can call the static
                // helper with its bizSubTaskId; the finally below removes the entry on every exit,
                // including a retry rethrow.
                execute(requestContext, taskParam);
                log.info("WTCShardingExecutor execute biz code success.");
                shardingTaskStatus = WTCSubTaskStatus.FINISHED;
            } catch (Throwable throwable) {
                log.warn("WTCShardingExecutor biz error. shardingTask={}, taskParam={}, requestContext={}, ex={}", shardingTask, taskParam, requestContext, throwable);
                shardingTaskStatus = WTCSubTaskStatus.ERROR;
                // A user stop, thrown by WTCShardingTaskHelper.stop, ends the shard TERMINATED and
                // skips both retry and onBizCodeError.
                if (isUserTerminate(throwable)) {
                    stReporter.reportError(WTCDistributeTaskHelper.genSTExLog(shardingTaskId, stRunLog, "WTCShardingExecutor biz response terminate.", throwable, true));
                    shardingTaskStatus = WTCSubTaskStatus.TERMINATED;
                } else {
                    // 优先级 1：retry 2：onBizCodeError
                    boolean retry = retry0(taskParam, throwable);
                    // The rethrow skips the end steps below and lands in the outer catch, which,
                    // with shouldExecute true, clears the run log and denies the message so it is
                    // delivered again.
                    if (retry) {
                        log.info("WTCShardingExecutor biz error, but biz want retry this sharding. shardingTask={}, taskParam={}, requestContext={}", shardingTask, taskParam, requestContext);
                        // 抛给外层处理，清理执行日志并deny消息
                        throw throwable;
                    }
                    // 返回true时将分片置为完成状态
                    boolean toEnd = onBizCodeError0(taskParam, throwable);
                    // Example: business code throws, retry returns false and onBizCodeError
                    // returns true, so the shard ends FINISHED, but the error is still reported
                    // below.
                    if (toEnd) {
                        log.info("WTCShardingExecutor biz error, but biz want this sharding to finish state. shardingTask={}, taskParam={}, requestContext={}", shardingTask, taskParam, requestContext);
                        shardingTaskStatus = WTCSubTaskStatus.FINISHED;
                    }
                    stReporter.reportError(WTCDistributeTaskHelper.genSTExLog(shardingTaskId, stRunLog, "WTCShardingExecutor biz error.", throwable, true));
                }
            } finally {
                WTCShardingTaskHelper.holder.remove(bizSubTaskId);
            }
            // End steps run in this order for every status: close the run log, set the shard's end
            // status, run the end callback and extension hook, then measure main-task progress and
            // ack.
            WTCDistributeTaskHelper.advanceSTRL2End(stRunLog);
            WTCDistributeTaskHelper.advanceST2End(shardingTask, shardingTaskStatus);
            // 任务执行结束，执行bizCode后的回调，每个任务都将在此回调
            mtLifeCycleCallBack.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, stRunLog.getReportData());
            WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
            WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
            ackST();
        } catch (Throwable throwable) {
            log.warn("WTCShardingExecutor executor error. shardingTask={}, taskParam={}, requestContext={}, exp={}", shardingTask, taskParam, requestContext, throwable);
            // The last argument is true only when this instance had claimed the shard.
            stReporter.reportError(WTCDistributeTaskHelper.genSTExLog(shardingTaskId, stRunLog, "WTCShardingExecutor executor error.", throwable, shouldExecute));
            // Only the owner releases its run log, so a log held by another instance is never
            // cleared here; the deny then lets the message return after the pause.
            if (shouldExecute) {
                clearSTRL(stRunLog);
                mtLifeCycleCallBack.onShardingTaskReportEx(bizTaskId, bizSubTaskId, null);
            }
            denyST();
        }
    }

    /**
     * Turns any exception from isBizEnd into a logged false, so the shard goes on to run instead
     * of being marked finished.
     */
    private boolean isBizEnd0(long subTaskId) {
        try {
            return isBizEnd(subTaskId);
        } catch (Throwable exp) {
            log.warn("WTCShardingExecutor execute biz isBizEnd error, subTaskId={}", subTaskId, exp);
        }
        return false;
    }

    /**
     * An exception from retry gives false, so the error then goes to onBizCodeError.
     */
    private boolean retry0(WTCTaskParam taskParam, Throwable throwable) {
        try {
            return retry(taskParam, throwable);
        } catch (Throwable exp) {
            log.warn("WTCShardingExecutor execute biz onBizCodeError error, taskParam={}, throwable={}\n", taskParam, throwable, exp);
        }
        return false;
    }

    /**
     * An exception here gives false, leaving the shard in ERROR.
     */
    private boolean onBizCodeError0(WTCTaskParam taskParam, Throwable throwable) {
        try {
            return onBizCodeError(taskParam, throwable);
        } catch (Throwable exp) {
            log.warn("WTCShardingExecutor execute biz onBizCodeError error, taskParam={}, throwable={}\n", taskParam, throwable, exp);
        }
        return false;
    }

    /**
     * An exception here gives false, which skips the business code and ends the shard as
     * TERMINATED.
     */
    private boolean onSubTaskTerminatedBeforeExecute0(WTCTaskParam taskParam) {
        try {
            return onSubTaskTerminatedBeforeExecute(taskParam);
        } catch (Throwable exp) {
            log.warn("WTCShardingExecutor execute biz onBizCodeError error, taskParam={}\n", taskParam, exp);
        }
        return false;
    }

    /**
     * Decides under the shard's distributed lock whether this instance runs the shard, returning
     * true only after it has written itself as executor and set the shard RUNNING. Checks run in
     * order: lock, already ended, run log present or created, live or crashed owner, business
     * already done. Every false return has already acked or denied the message, and the finally
     * releases and closes the lock on all paths.
     */
    private boolean selfDetect() {
        DLock lock = null;
        boolean locked = false;
        boolean shouldLockExecuteAuthority = false;
        try {
            lock = WTCTaskLockUtils.getShardingTaskLock(shardingTaskId);
            // 获取分布式锁
            locked = lock.tryLock();
            // tryLock does not wait; losing the race denies the message, since another instance is
            // handling the shard.
            if (!locked) {
                denyST();
                return false;
            }
            // 探测总执行日志，若存在有效日志，则当前实例需要与该有效日志对应实例竞争执行权限
            stRunLog = taskRepository.loadEffectiveSTRL(shardingTaskId);
            // 如果当前分片任务已经结束，那么ACK掉分片消息并退出当前任务的执行即可
            if (stDetector.isEnd(shardingTaskId)) {
                log.info("WTCShardingExecutor detected shardingTask[id={}] have been finished, now exist", bizSubTaskId);
                // The end callback needs the run log's report data, so without an effective log
                // only main-task progress is measured before the ack.
                if (stRunLog != null) {
                    mtLifeCycleCallBack.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, stRunLog.getReportData());
                    WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
                } else {
                    log.info("WTCShardingExecutor detected shardingTask[id={}] have been finished, but not effective STRL", bizSubTaskId);
                }
                WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
                ackST();
                return false;
            }
            // 如果没有则创建
            if (stRunLog == null) {
                // tryCreateSTRL returns false only when the retry limit is reached and the shard
                // was destroyed; the shard then ends as an error and the message is acked.
                if (!tryCreateSTRL()) {
                    mtLifeCycleCallBack.onShardingTaskBeJudgedError(bizTaskId, bizSubTaskId);
                    WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
                    WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
                    ackST();
                    return false;
                }
            }
            // 日志已有执行者
            if (!WTCStringUtils.isEmpty(stRunLog.getExecutorId())) {
                // An owner that is not judged crashed keeps the shard, and this instance denies
                // and backs off.
                if (!stDetector.isCrash(stRunLog)) {
                    log.info("WTCShardingExecutor detected shardingTask has been preempted, subTaskId:{}", bizSubTaskId);
                    // 分片任务已被其它实例抢占
                    denyST();
                    return false;
                }

                // ###################Sharding Task Crash#################

                // 再次判定是否已经结束
                if (stDetector.isEnd(shardingTaskId)) {
                    // The shard ended while the crashed owner held it, so only the end steps run
                    // and no crash log is written.
                    mtLifeCycleCallBack.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, stRunLog.getReportData());
                    WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
                    WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
                    ackST();
                    return false;
                }

                // 保存crash日志
                WTCDistributeTaskHelper.newAndSaveSTCrashLog(stRunLog);
                // 回收分片任务的权限
                WTCDistributeTaskHelper.recycleShardingTaskOwnership(stRunLog);
                // After the crash log is saved and ownership recycled, a fresh run log is created,
                // subject to the same retry limit.
                mtLifeCycleCallBack.onShardingTaskCrash(bizTaskId, bizSubTaskId);
                if (!tryCreateSTRL()) {
                    mtLifeCycleCallBack.onShardingTaskBeJudgedError(bizTaskId, bizSubTaskId);
                    WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
                    WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
                    ackST();
                    return false;
                }
            }
            // 判定业务是否已执行完毕，由子类实现
            if (isBizEnd0(bizSubTaskId)) {
                log.info("WTCShardingExecutor detected shardingTask's biz code has been run end, subTaskId:{}", bizSubTaskId);
                // The log gets this instance as executor and a start time before being closed, so
                // a business-finished shard is recorded as a short run by this instance.
                stRunLog.setExecutorId(Instance.getInstanceId());
                stRunLog.setStartTime(LocalDateTime.now());
                // 更新当前总执行日志为完成
                WTCDistributeTaskHelper.advanceSTRL2End(stRunLog);
                WTCDistributeTaskHelper.advanceST2End(shardingTask, WTCSubTaskStatus.FINISHED);
                mtLifeCycleCallBack.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, stRunLog.getReportData());
                WTCTaskExtHelper.afterSubTaskEnd(bizTaskId, bizSubTaskId, category);
                WTCDistributeTaskHelper.measureProgressAndDoEndCallback(mainTaskId);
                ackST();
                return false;
            }
            // 锁住执行权限，这里默认只允许一台任务机执行一个子任务
            shouldLockExecuteAuthority = true;
            // From here a failure clears the run log, since it may already name this instance as
            // executor.
            LocalDateTime now = LocalDateTime.now();
            stRunLog.setExecutorId(Instance.getInstanceId());
            // Report data from an earlier run is dropped, so the end callback sees only this run's
            // data.
            stRunLog.setReportData(null);
            stRunLog.setStartTime(now);
            stRunLog.setUpdateTime(now);
            // 更新当前分片任务状态为执行中
            shardingTask.setSubTaskStatus(WTCSubTaskStatus.RUNNING);
            shardingTask.setUpdateTime(now);
            // The run log is written before the shard record; both carry the same timestamp.
            stReporter.reportProgress(stRunLog);
            taskRepository.updateST(shardingTask);
            return true;
        } catch (Throwable e) {
            log.warn("WTCShardingExecutor occur unBiz ex in selfDetect, shardingTaskId={}.", bizSubTaskId, e);
            stReporter.reportError(WTCDistributeTaskHelper.genSTExLog(shardingTaskId, stRunLog, "WTCShardingExecutor occur unBiz ex in selfDetect.", e, true));
            // Only once the run log may name this instance is it cleared and the callback told;
            // the message is denied in every case.
            if (shouldLockExecuteAuthority) {
                log.warn("WTCShardingExecutor occur unBiz ex in selfDetect, shardingTaskId={}, now clear RunLog for shardingTask.", bizSubTaskId, e);
                clearSTRL(stRunLog);
                mtLifeCycleCallBack.onShardingTaskReportEx(bizTaskId, bizSubTaskId, null);
            }
            denyST();
        } finally {
            // The lock is unlocked only if it was taken, but always closed.
            if (lock != null) {
                if (locked) {
                    lock.unlock();
                }
                lock.close();
            }
        }
        return false;
    }

    // 尝试创建日志
    private boolean tryCreateSTRL() {
        // Each run log saved for the shard counts as one try; example: with maxRetryTimes 3 and
        // three logs saved, the limit is reached and a destroy is attempted.
        int tryCnt = taskRepository.countSTRL(shardingTaskId);
        if (tryCnt >= monitorConfig.maxRetryTimes()) {
            log.info("WTCShardingExecutor tryCreateSTRL for shardingTask[id={}], buf detected tryCnt[{}] >= maxRetryTimes[{}], now try destroyShardingTaskUnLock", shardingTaskId, tryCnt, monitorConfig.maxRetryTimes());
            // If the destroy returns false, the code falls through, still saves a new run log and
            // returns true.
            if (WTCDistributeTaskHelper.destroyShardingTaskUnLock(shardingTaskId)) {
                log.info("WTCShardingExecutor destroyShardingTaskUnLock for shardingTask[id={}] false", shardingTaskId);
                return false;
            }
        }
        // The new log replaces stRunLog, and selfDetect then fills in its executor fields.
        stRunLog = WTCDistributeTaskHelper.newAndSaveSTRL(shardingTaskId, mainTaskId, false);
        return true;
    }

    /**
     * A missing key yields the string "null": the numeric fields then throw NumberFormatException,
     * which execute reports as a parse failure, while the boolean flags read as false and the text
     * fields as "null".
     */
    private WTCTaskParam parseParams(Map<String, Object> params, ShardingParam shardingParam) {
        WTCTaskParam taskParam = new WTCTaskParam();
        taskParam.setSharding(Boolean.parseBoolean(String.valueOf(params.remove("sharding"))));
        // 业务主任务ID
        taskParam.setMainTaskId(Long.parseLong(String.valueOf(params.remove("mainTaskId"))));
        // 业务分片任务ID
        taskParam.setTaskId(Long.parseLong(String.valueOf(params.remove("subTaskId"))));
        // 任务创建人
        taskParam.setCreatorId(Long.parseLong(String.valueOf(params.remove("creatorId"))));
        // 分片参数
        taskParam.setShardingIndex(Integer.parseInt(String.valueOf(params.remove("index"))));
        taskParam.setNumOfSharding(Integer.parseInt(String.valueOf(params.remove("numOfSharding"))));
        taskParam.setTaskVersion(String.valueOf(params.remove("version")));
        // 试运行标记
        taskParam.setTrialTask(Boolean.parseBoolean(String.valueOf(params.remove("trial"))));
        // 任务来源
        taskParam.setTaskSource(String.valueOf(params.remove("source")));
        // 主任务类别，是业务方区分不同任务的关键参数
        taskParam.setTaskCategory(String.valueOf(params.remove("category")));
        taskParam.setShardingParam(shardingParam);
        // 轻量消息中不含该参数，值为null
        final Object taskShardingDetailListJsonStr = params.remove("taskShardingDetailListJsonStr");
        final List<Object> shardingDetailList;
        // 轻量消息按任务ID加载分片明细，否则从消息中的JSON解析
        boolean isSlimRequest = taskShardingDetailListJsonStr == null;
        if (isSlimRequest) {
            shardingDetailList = getSlimShardingDetailList(taskParam.getMainTaskId(), taskParam.getTaskId(), taskParam.getTaskCategory());
        } else {
            shardingDetailList = getShardingDetailList(String.valueOf(taskShardingDetailListJsonStr));
        }

        // params now lacks every key read above, so the business code sees only its own entries.
        taskParam.setTaskShardingDetails(shardingDetailList);
        taskParam.setParams(params);
        return taskParam;
    }

    /**
     * The fallback casts the category's repository to WTCCalTaskRepository, loads every detail for
     * this main task and subtask, and converts each one to a sharding detail in list order.
     */
    private List<Object> getSlimShardingDetailList(long mainTaskId, long subTaskId, String category) {
        List<Object> shardingDetailList = null;
        try {
            shardingDetailList = doGetShardingDetailList(mainTaskId, subTaskId, category);
        } catch (Throwable exp) {
            log.warn("WTCShardingExecutor detected biz code doGetShardingDetailList occur error. bizMainTaskId={}, bizSubTaskId={}, bizCategory={}", mainTaskId, subTaskId, category, exp);
        }
        if (shardingDetailList == null) {
            final WTCTaskObjectFactory objectFactory = WTCTaskInstanceHelper.getObjectFactory(category);
            final WTCCalTaskRepository repository = (WTCCalTaskRepository) objectFactory.getRepository();
            final List<WTCCalTaskDetailEntity> detailList = repository.batchLoadTaskDetailByTaskIdAndSubTaskId(mainTaskId, subTaskId, null);
            shardingDetailList = detailList.stream().map(detail -> repository.getWTCCalTaskConverter().convert2ShardingDetail(detail)).collect(Collectors.toList());
        }
        return shardingDetailList;
    }

    private List<Object> getShardingDetailList(String taskShardingDetailListJsonStr) {
        List<Object> shardingDetailList = null;
        try {
            shardingDetailList = convert2ShardingDetailList(taskShardingDetailListJsonStr);
        } catch (Throwable exp) {
            log.warn("WTCShardingExecutor detected biz code doGetShardingDetailList occur error. taskShardingDetailListJsonStr={}", taskShardingDetailListJsonStr, exp);
        }
        // 子类未提供转换结果或转换失败时，按默认分片明细类型反序列化
        if (shardingDetailList == null) {
            shardingDetailList = WTCSerializationUtils.fromJsonStringToList(taskShardingDetailListJsonStr, WTCTaskCalShardingDetail.class).stream().map(obj -> ((Object) obj)).collect(Collectors.toList());
        }
        return shardingDetailList;
    }

    // 清除实例的影响
    private void clearSTRL(ShardingTaskRunLog stRunLog) {
        // Sets current to false and stamps the end and update times before writing, leaving
        // progress and executor unchanged.
        LocalDateTime now = LocalDateTime.now();
        stRunLog.setCurrent(false);
        stRunLog.setEndTime(now);
        stRunLog.setUpdateTime(now);
        stReporter.reportProgress(stRunLog);
    }

    // ========================================标准执行流程区(END)========================================
    // ========================================标准监控流程区(START)========================================
    @Override
    public boolean isStop() throws KDException {
        // Reads the stop state by stored main-task ID, so before initRunEvn it checks ID 0.
        return mtDetector.isStop(mainTaskId);
    }

    private boolean isTimeOut() {
        MainTask mainTask = taskRepository.loadMT(mainTaskId);
        // 找不到主任务时按已终结处理，与isStop一致
        if (mainTask == null) {
            return true;
        }
        // Example: a stored timeout of 0 takes the dispatcher default; with 3600 seconds and a
        // start at 08:00, any call after 09:00 returns true.
        int timeoutInSecond = mainTask.getTimeoutInSecond() > 0 ? mainTask.getTimeoutInSecond() : WTCInstrumentedDispatcher.DEFAULT_TIMEOUT_IN_SECOND;
        return LocalDateTime.now().isAfter(mainTask.getStartDate().plusSeconds(timeoutInSecond));
    }

    private static final String TASK_STOPPED_BY_USER = "TASK_STOPED_BY_USER";

    /**
     * Matches only a KDException whose error code equals the constant's value, as thrown by
     * WTCShardingTaskHelper.stop; any other exception goes down the retry path.
     */
    private boolean isUserTerminate(Throwable e) {
        return (e instanceof KDException && TASK_STOPPED_BY_USER.equals(((KDException) e).getErrorCode().getCode()));
    }
    // ========================================标准监控流程区(END)========================================

    public static final class WTCShardingTaskHelper {
        // 按bizSubTaskId登记的执行器
        private static final Map<Long, WTCShardingAbleTask> holder = new ConcurrentHashMap<>();

        /**
         * Only executors currently running business code are registered, so calls outside that
         * window throw with the missing subtask ID.
         */
        private static WTCShardingAbleTask getExecutor(long subTaskId) {
            WTCShardingAbleTask executor = holder.get(subTaskId);
            if (executor == null)
                throw new IllegalArgumentException(ResManager.loadKDString("不存在SubTaskId=%s的任务。", "WTCShardingAbleTask_0", "wtc-wtbs-business", subTaskId));
            return executor;
        }

        /**
         * 不大于之前的进度时不报
         * 大于100时按100上报
         * 保证progress只会增长
         */
        public static void reportProgress(long subTaskId, int progress) {
            // Example: stored progress 40; a call with 120 is capped to 100 and reported, while a
            // call with 30 is dropped.
            WTCShardingAbleTask executor = getExecutor(subTaskId);
            if (progress > 100)
                progress = 100;
            if (progress > executor.stRunLog.getProgress()) {
                executor.stRunLog.setUpdateTime(LocalDateTime.now());
                executor.stRunLog.setProgress(progress);
                stReporter.reportProgress(executor.stRunLog);
            }
        }

        /**
         * 小于之前的进度时按之前的进度上报
         * 大于100时按100上报
         * 同时更新reportData
         */
        public static void reportProgress(long subTaskId, int progress, String reportData) {
            // Example: stored progress 40; a call with 30 is raised to 40 and still reported,
            // together with the new report data.
            WTCShardingAbleTask executor = getExecutor(subTaskId);
            if (progress > 100)
                progress = 100;
            if (progress < executor.stRunLog.getProgress())
                progress = executor.stRunLog.getProgress();
            executor.stRunLog.setUpdateTime(LocalDateTime.now());
            executor.stRunLog.setProgress(progress);
            executor.stRunLog.setReportData(reportData);
            stReporter.reportProgress(executor.stRunLog);
        }

        /**
         * biz层面主动停止ShardingTask，抛出用户终止异常
         */
        public static void stop(String msg) throws KDException {
            // If this exception propagates out of the business execute, doExecute catches it and
            // ends the shard TERMINATED.
            ErrorCode ec = new ErrorCode(TASK_STOPPED_BY_USER, msg);
            throw new KDException(ec, new Object[0]);
        }

        /**
         * Both checks go through the registered executor's stored main task, so they work only
         * while business code runs.
         */
        public static boolean isStop(long subTaskId) {
            return getExecutor(subTaskId).isStop();
        }

        public static boolean isTimeOut(long subTaskId) {
            return getExecutor(subTaskId).isTimeOut();
        }
    }
}
