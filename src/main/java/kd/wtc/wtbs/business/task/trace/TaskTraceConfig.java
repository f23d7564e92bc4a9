/*
 * Holds read-only trace settings for one task type: a level, an on/off switch, a
 * concurrency-control switch and named integer thresholds. TaskTraceSupport builds it from report
 * parameters.
 */
package kd.wtc.wtbs.business.task.trace;

import java.util.Map;

import kd.wtc.wtbs.common.util.WTCMaps;

public class TaskTraceConfig {
    private final TraceLevel level;
    private final boolean enabled;
    private final boolean enabledTaskConcurrencyCtrl;
    private final String taskType;
    private final Map<String, Integer> spanThresholdConfig;

    public TaskTraceConfig(String taskType, TraceLevel level, boolean enabled, boolean enabledTaskConcurrencyCtrl,
                           Map<String, Integer> spanThresholdConfig) {
        this.level = level;
        this.enabled = enabled;
        this.taskType = taskType;
        this.enabledTaskConcurrencyCtrl = enabledTaskConcurrencyCtrl;
        // The threshold map is kept as passed, not copied, so later changes by its creator show
        // through the getter.
        this.spanThresholdConfig = spanThresholdConfig;
    }

    public TraceLevel getLevel() {
        return level;
    }

    public String getTaskType() {
        return taskType;
    }

    public boolean isDebug() {
        return TraceLevel.DEBUG == level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEnableTaskConcurrencyCtrl() {
        return enabledTaskConcurrencyCtrl;
    }

    public boolean hasThresholdConfig() {
        return WTCMaps.isNotEmpty(spanThresholdConfig);
    }

    /**
     * Wrapped by WTCMaps.unmodifiableMap on each call instead of returning the stored map.
     */
    public Map<String, Integer> getSpanThresholdConfig() {
        return WTCMaps.unmodifiableMap(spanThresholdConfig);
    }
}
