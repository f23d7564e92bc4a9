package kd.wtc.wtbs.business.task.common;

/**
 * <p>
 * 任务来源常量
 * </p >
 */
public interface WTCTaskSourceConst {


    /**
     * 调度任务调度
     */
    public static final String SCHEDULE_JOB = "SCHEDULE_JOB";

    /**
     * 用户手动调用算法
     */
    public static final String MANUAL="MANUAL";

}
