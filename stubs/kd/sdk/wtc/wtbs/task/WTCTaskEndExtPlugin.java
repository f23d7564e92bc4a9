// Stand-in for the platform class kd.sdk.wtc.wtbs.task.WTCTaskEndExtPlugin: extension point called after a main attendance task ends.
package kd.sdk.wtc.wtbs.task;

public interface WTCTaskEndExtPlugin {

    void afterTaskEnd(AfterTaskEndEvent event);
}
