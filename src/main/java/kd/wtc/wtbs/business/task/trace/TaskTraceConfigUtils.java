/*
 * Returns the config of the tracer from TaskTracer.getLocal() when there is one, and otherwise
 * builds it from report parameters.
 */
package kd.wtc.wtbs.business.task.trace;

public class TaskTraceConfigUtils {
    public static TaskTraceConfig getTaskTraceConfig(String taskType) {
        TaskTracer local = TaskTracer.getLocal();
        if (local == null) return TaskTraceSupport.getTaskTraceConfig(taskType);
        return local.getTaskTraceConfig(taskType);
    }

}
