/*
 * Wraps another main-task lifecycle callback so that nothing it throws reaches the caller. Each
 * method forwards its arguments unchanged to the wrapped delegate inside a try block that catches
 * Throwable, which includes Errors as well as Exceptions. On failure the method logs the error
 * with its identifying arguments. Value-returning methods then yield a fallback: null for the
 * monitor config and end-of-task maps, false for the suspected business block check. The wrapper
 * holds no state of its own beyond the delegate and does not change the order or number of calls
 * made to it.
 */
package kd.wtc.wtbs.business.task.base;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class UnThrowableMainTaskLifeCycleCallBackImpl implements MainTaskLifeCycleCallBack {
    private static final Log log = LogFactory.getLog(UnThrowableMainTaskLifeCycleCallBackImpl.class);
    /**
     * Delegate that receives every call; it is set only in the constructor and never reassigned. A
     * null delegate is not rejected here, so each later call fails with a NullPointerException
     * inside its try block, is logged, and yields that method's fallback.
     */
    private MainTaskLifeCycleCallBack instance;

    public UnThrowableMainTaskLifeCycleCallBackImpl(MainTaskLifeCycleCallBack instance) {
        this.instance = instance;
    }

    @Override
    public TaskMonitorConfig beforeMainTaskBoot() {
        // Callers see null both when the delegate returns null and when it throws, so they cannot
        // tell a missing config from a failed lookup.
        try {
            return instance.beforeMainTaskBoot();
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl beforeMainTaskBoot error,\n throwable:", throwable);
            return null;
        }
    }

    @Override
    public TaskMonitorConfig getTaskMonitorConfig() {
        try {
            return instance.getTaskMonitorConfig();
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl getTaskMonitorConfig error,\n throwable:", throwable);
            return null;
        }
    }

    @Override
    public void onMainTaskBootSuccess(MainTask mainTask) {
        try {
            instance.onMainTaskBootSuccess(mainTask);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onMainTaskBootSuccess error, mainTask={}.\n throwable:", mainTask, throwable);
        }
    }

    @Override
    public void onMainTaskBootSuccess(MainTask mainTask, boolean restart) {
        try {
            instance.onMainTaskBootSuccess(mainTask, restart);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onMainTaskBootSuccess error, mainTask={}.\n throwable:", mainTask, throwable);
        }
    }

    @Override
    public void onAllShardingTaskDispatched(long bizTaskId) {
        try {
            instance.onAllShardingTaskDispatched(bizTaskId);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onAllShardingTaskDispatched error, bizTaskId={}.\n throwable:", bizTaskId, throwable);
        }
    }

    @Override
    public void opsGetOutOfBed(long bizTaskId, long bizSubTaskId) {
        try {
            instance.opsGetOutOfBed(bizTaskId, bizSubTaskId);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl opsGetOutOfBed error, bizTaskId={}, bizSubTaskId={}.\n throwable:{}",
                    bizTaskId, bizSubTaskId, throwable);
        }
    }

    @Override
    public void onShardingTaskReportEx(long bizTaskId, long bizSubTaskId, String cause) {
        try {
            instance.onShardingTaskReportEx(bizTaskId, bizSubTaskId, cause);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onShardingTaskReportEx error, bizTaskId={}, bizSubTaskId={}, cause={}.\n throwable:{}",
                    bizTaskId, bizSubTaskId, cause, throwable);
        }
    }

    @Override
    public void onShardingTaskCrash(long bizTaskId, long bizSubTaskId) {
        try {
            instance.onShardingTaskCrash(bizTaskId, bizSubTaskId);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onShardingTaskCrash error, bizTaskId={}, bizSubTaskId={}.\n throwable:{}",
                    bizTaskId, bizSubTaskId, throwable);
        }
    }

    @Override
    public boolean onShardingTaskSuspectedBizBlock(long bizTaskId, long bizSubTaskId) {
        try {
            return instance.onShardingTaskSuspectedBizBlock(bizTaskId, bizSubTaskId);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onShardingTaskSuspectedBizBlock error, bizTaskId={}, bizSubTaskId={}.\n throwable:{}",
                    bizTaskId, bizSubTaskId, throwable);
        }
        return false;
    }

    @Override
    public void onShardingTaskSuspectedChannelBlock(long bizTaskId, long bizSubTaskId) {
        try {
            instance.onShardingTaskSuspectedChannelBlock(bizTaskId, bizSubTaskId);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onShardingTaskSuspectedChannelBlock error, bizTaskId={}, bizSubTaskId={}.\n throwable:{}",
                    bizTaskId, bizSubTaskId, throwable);
        }
    }

    @Override
    public void onShardingTaskBusinessEnd(long bizTaskId, long bizSubTaskId, String reportData) {
        try {
            instance.onShardingTaskBusinessEnd(bizTaskId, bizSubTaskId, reportData);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onShardingTaskBusinessEnd error, bizTaskId={}, bizSubTaskId={}, reportData={}.\n throwable:{}",
                    bizTaskId, bizSubTaskId, reportData, throwable);
        }
    }

    @Override
    public void onMeasureOneTimeEnd(long bizTaskId, int curProgress) {
        try {
            instance.onMeasureOneTimeEnd(bizTaskId, curProgress);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onMeasureOneTimeEnd error, bizTaskId={}, curProgress={}.\n throwable:{}",
                    bizTaskId, curProgress, throwable);
        }
    }

    @Override
    public void onShardingTaskBeJudgedError(long bizTaskId, long bizSubTaskId) {
        try {
            instance.onShardingTaskBeJudgedError(bizTaskId, bizSubTaskId);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onShardingTaskBeJudgedError error, bizTaskId={}, bizSubTaskId={}.\n throwable:{}",
                    bizTaskId, bizSubTaskId, throwable);
        }
    }

    @Override
    public void onAcceptTerminating(Long bizTaskId, String category) {
        try {
            instance.onAcceptTerminating(bizTaskId, category);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onAcceptTerminating error, bizTaskId={}, category={}\n throwable:", bizTaskId, category, throwable);
        }
    }

    @Override
    public Map<String, Object> onMainTaskEnd0(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<ShardingTaskRunLog> strlList) {
        try {
            return instance.onMainTaskEnd0(bizTaskId, category, wtcTaskStatus, strlList);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onMainTaskStateChange0 error.\n throwable:", throwable);
        }
        return null;
    }

    @Override
    public Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList) {
        try {
            return instance.onMainTaskEnd(bizTaskId, category, wtcTaskStatus, shardingCustomDataList);
        } catch (Throwable throwable) {
            log.error("UnThrowableMainTaskLifeCycleCallBackImpl onMainTaskStateChange error.\n throwable:", throwable);
        }
        return null;
    }
}
