// Stand-in for the platform class kd.sdk.wtc.wtbs.task.AfterSubTaskEndEvent: tells a plugin that a sub-task of an attendance task has ended.
package kd.sdk.wtc.wtbs.task;

public class AfterSubTaskEndEvent {

    private final Long taskId;
    private final Long subTaskId;
    private final String category;

    public AfterSubTaskEndEvent(Long taskId, Long subTaskId, String category) {
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.category = category;
    }

    public Long getTaskId() {
        return taskId;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }

    public String getCategory() {
        return category;
    }
}
