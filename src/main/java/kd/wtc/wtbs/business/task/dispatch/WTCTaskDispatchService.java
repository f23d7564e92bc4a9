package kd.wtc.wtbs.business.task.dispatch;

/**
 * 任务派单
 */
public interface WTCTaskDispatchService {
    /**
     * 任务派单
     */
    DispatchInfo dispatch(WTCTaskDispatchRequest dispatchRequest);
}
