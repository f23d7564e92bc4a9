// Stand-in for the platform class kd.sdk.wtc.wtbs.task.AfterTaskEndEvent: tells a plugin that a main attendance task has ended.
package kd.sdk.wtc.wtbs.task;

public class AfterTaskEndEvent {

    private final Long taskId;
    private final String category;

    public AfterTaskEndEvent(Long taskId, String category) {
        this.taskId = taskId;
        this.category = category;
    }

    public Long getTaskId() {
        return taskId;
    }

    public String getCategory() {
        return category;
    }
}
