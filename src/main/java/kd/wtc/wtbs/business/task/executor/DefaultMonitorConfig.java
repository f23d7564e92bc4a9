/*
 * Reads the task monitor's retry limit from a JVM system property, defaulting to one.
 */
package kd.wtc.wtbs.business.task.executor;

import kd.wtc.wtbs.business.task.base.TaskMonitorConfig;

public class DefaultMonitorConfig implements TaskMonitorConfig {

    @Override
    public int maxRetryTimes() {
        return Integer.parseInt(System.getProperty("wtc.task.st.max.retry.times", "1"));
    }
}
