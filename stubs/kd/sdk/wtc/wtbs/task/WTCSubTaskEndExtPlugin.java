// Stand-in for the platform class kd.sdk.wtc.wtbs.task.WTCSubTaskEndExtPlugin: extension point called after a sub-task ends.
package kd.sdk.wtc.wtbs.task;

public interface WTCSubTaskEndExtPlugin {

    void afterSubTaskEnd(AfterSubTaskEndEvent event);
}
