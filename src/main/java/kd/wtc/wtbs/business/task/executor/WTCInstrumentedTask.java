/*
 * Runs a scheduled job's business work, then polls the subclass for a progress percentage and
 * feeds it to the scheduler until progress reaches 100 or a stop ends the loop. execute calls
 * executeTask once, then loops: measureProgress is capped at 100 and passed to reportProgress,
 * which feeds it back only when forwardProgress accepts it. forwardProgress is the only writer of
 * reportedProgress, and isDone reads that same field to end the loop. Between polls the thread
 * parks for a configured interval. The stop, done and error hooks let subclasses react, and stop
 * fires at most once per execute.
 */
package kd.wtc.wtbs.business.task.executor;

import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

/**
 * wtc 定义的监控任务类
 * 在任务执行过程中周期性计算任期内的进度，上报调度监控完成进度Feedback
 * 存在如下使用限制：
 * <li>1.执行一次报告一次，不保证一定会停止，要求业务方执行任务时注意中断线程</li>
 *
 */
public abstract class WTCInstrumentedTask extends AbstractTask implements ProgressReporter {

    private static final Log LOGGER = LogFactory.getLog(WTCInstrumentedTask.class);
    private static boolean LOG_EX_PROGRESS;                     /*标记报道进度异常，是否在日志中记录*/
    private static final long MEASURE_INTERVAL;                 /*查询任务进度时间间隔*/
    private static boolean SOFT_TERMINATE;                      /*标记监控任务是否定时上报进度，未上报100%不退出*/
    public static final int MAX_PROGRESS = 100;                 /*最大进度100*/

    /**
     * Only forwardProgress writes this, so it never decreases and stays within 0 to 100.
     */
    private int reportedProgress = 0;                           /*监控任务最后上报的进度*/

    static {
        // These settings are read once, when the class loads, from JVM system properties; an
        // interval value that cannot be parsed makes Long.parseLong throw during class
        // initialization. The default interval of 1000000000 nanoseconds is one second.
        LOG_EX_PROGRESS = Boolean.parseBoolean(System.getProperty("wtc.task.mt.enable.log.ex.progress",
                "false"));
        MEASURE_INTERVAL = Long.parseLong(System.getProperty("wtc.task.mt.measure.interval.nanos",
                "1000000000"));
        SOFT_TERMINATE = Boolean.parseBoolean(System.getProperty("wtc.task.mt.enable.soft.terminate",
                "true"));
    }

    //region 执行任务
    /**
     * 监控任务执行流程
     * 1.执行业务方定时任务
     * 2.查询任务进度，上报进度，直到进度达到100%或手动停止
     * @param requestContext
     * @param map
     * @throws KDException
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        boolean stopFlag = false;
        try {
            /*执行业务实际任务*/
            boolean shouldExist = executeTask(requestContext, map);
            // A true return skips progress polling entirely, so done is never called on this path.
            if (shouldExist) {
                return;
            }

            /*采集任务进度*/
            while (!isDone()) {  //未结束
                if (isStop()) {              //任务被手动停止
                    // stopFlag keeps stop() to a single call even though isStop stays true on
                    // later passes.
                    if (!stopFlag) {
                        stopFlag = true;
                        stop();
                    }
                    // With soft terminate on, which is the default, stopNow returns false, so
                    // polling continues after a stop until progress reaches 100.
                    if (stopNow()) {         //子类任务停止
                        break;
                    }
                }

                /* 查询并上报进度*/
                reportProgress(getMeasureProgress());

                waitProgressForward();    //等待任务一段时间
            }
            /* 任务结束回调*/
            done(stopFlag);

        }catch (Exception exp)
        {
            // Exceptions from executeTask, measureProgress, feedback or the hooks all end here;
            // error is called but done is not.
            LOGGER.error(ResManager.loadKDString("任务执行出错，requestContext={}，map={}。",
                    "WTCInstrumentedTask_0","wtc-wtbs-business",new Object[]{}),requestContext,map,exp );
            /* 异常捕获回调*/
            error(exp);
        }

    }
    //endregion 执行任务

    /**
     * 在任务等待周期中，停止任务
     * 当前默认返回是否安全停止任务
     * @return 是否安全停止任务
     */
    protected boolean stopNow(){
        return !SOFT_TERMINATE;
    }

    /**
     * 计算进度百分比，大于等于100%时取100
     * @return 任务进度百分比
     */
    private int getMeasureProgress(){
        return Math.min(measureProgress(),MAX_PROGRESS);
    }

    /**
     * 推进进度至新进度，如果新进度小于当前记录进度，则不推进
     * @param progress 新进度
     * @return 是否更新成功
     */
    private boolean forwardProgress(int progress) {
        // Example: with 40 already reported, 30 is rejected and nothing is fed back, while 40
        // again is accepted and fed back.
        if (progress < reportedProgress) {
            if(LOG_EX_PROGRESS){
                LOGGER.info(ResManager.loadKDString("进度报道异常：已上报进度为{}%，当前欲上报进度为{}%。","WTCInstrumentedTask_1","wtc-wtbs-business",new Object[]{})
                        , reportedProgress, progress);
            }
            return false;
        } else if (progress > MAX_PROGRESS) {
            if(LOG_EX_PROGRESS){
                LOGGER.info(ResManager.loadKDString("进度报道异常：当前进度为{}%，目标进度将调整为{}。","WTCInstrumentedTask_2","wtc-wtbs-business",new Object[]{})
                        , progress, MAX_PROGRESS);
            }
            // Example: 130 is stored as 100, which then makes isDone true.
            progress = MAX_PROGRESS;
        }
        this.reportedProgress = progress;
        return true;
    }


    /**
     * 执行真正的监控任务
     * @param requestContext
     * @param map
     * @return 是否直接退出，不再采集进度
     */
    protected abstract boolean executeTask(RequestContext requestContext, Map<String, Object> map);

    /**
     * 计算任务进度
     * @return 任务进度 [0-100]
     */
    protected abstract int measureProgress();

    /**
     * 监控任务停止事件，只触发一次
     */
    public void stop(){}

    /**
     * 任务抛出异常回调
     * @param exp
     */
    protected void error(Exception exp){}

    /**
     * 任务正常结束回调
     */
    protected void done(boolean stopFlag){}

    /**
     * 任务检测自己是否执行完成
     * @return 任务是否执行完成[进度是否达到100%]
     */
    protected boolean isDone(){
        // Exact equality is enough because forwardProgress caps the stored value at 100.
        return reportedProgress==MAX_PROGRESS;
    }

    /**
     * 在每一次任务执行完成后等待一段时间，类似于sleep
     * 线程未中断返回false，线程自己中断返回true
     * @return 线程是否有被中断，true-线程中断，false-线程没有被中断
     */
    protected boolean waitProgressForward(){
        /*等待一段时间，模拟sleep*/
        LockSupport.parkNanos(LockSupport.getBlocker(Thread.currentThread()),MEASURE_INTERVAL);

        // parkNanos returns early when the thread is interrupted; Thread.interrupted clears the
        // flag, so the next park waits the full interval instead of returning at once.
        return Thread.interrupted();
    }


    @Override
    public int getReportedProgress() {
        return reportedProgress;
    }

    /**
     * 更新进度、返回信息、自定义数据
     * @param progress   进度
     * @param message    message信息
     * @param customData 自定义信息
     */
    @Override
    public void reportProgress(int progress, String message, Map<String,Object> customData) {
        if (forwardProgress(progress)) {
            feedbackProgress(progress, message, customData);
        }
    }

    /**
     * 更新进度
     * @param percent 进度百分比
     */
    @Override
    public void reportProgress(int percent) {
        // An equal value still passes forwardProgress, so the polling loop feeds back the same
        // percent on every pass.
        if(forwardProgress(percent)) {
            /* 手动更新进度不上报自定义数据*/
            feedbackProgress(percent);
        }
    }

    /**
     * 汇报自定义信息
     * @param customData 自定义信息
     */
    @Override
    public void reportCustomData(Map<String,Object> customData){
        // Custom data is fed back directly and leaves reportedProgress unchanged.
        feedbackCustomdata(customData);
    }



}
