/*
 * Tuning settings for task monitoring. Implementers only have to supply maxRetryTimes, and every
 * other setting falls back to the defaults here.
 */
package kd.wtc.wtbs.business.task.base;

public interface TaskMonitorConfig {

    /**
     * by default: false
     */
    default boolean alwaysRetryWhenSTECrashed() {
        return false;
    }

    /**
     * The only abstract method, so an implementation can be written as a lambda.
     */
    int maxRetryTimes();

    @Deprecated
    default int maxAccidentErrorTimes() {
        return 1;
    }


    /**
     * 5 minutes by default
     */
    @Deprecated
    default long suspectChannelBlockMillis() {
        // 1000 ms times 60 times 5 gives 300000 ms.
        return 1000L * 60 * 5;
    }


    /**
     * 20 minutes by default
     */
    @Deprecated
    default long suspectBizBlockMillis() {
        return 1000L * 60 * 20;
    }


    @Deprecated
    default long healthDetectIntervalMillis() {
        // Comes to 60000 ms, which is one minute.
        return 1000L * 60 * 1;
    }


    /**
     * 5 hours by default
     */
    @Deprecated
    default int timeoutSeconds() {
        // 5 times 60 times 60 gives 18000 seconds.
        return 5 * 60 * 60;
    }


    @Deprecated
    default int missingTimesBeforeJudgeCrash() {
        return 10;
    }


    @Deprecated
    default boolean doCallbackWhenCrash() {
        return false;
    }
}
