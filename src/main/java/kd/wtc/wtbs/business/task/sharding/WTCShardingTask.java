/*
 * Serializable slice of a task: the taskId and subTaskId it belongs to, its index, and a list of
 * detail objects.
 */
package kd.wtc.wtbs.business.task.sharding;

import java.io.Serializable;
import java.util.List;

/**
 * 任务分片
 */
public class WTCShardingTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private long taskId;
    private long subTaskId;
    private int index;
    /**
     * The elements are typed as Object, so each one must itself be serializable for the slice to
     * serialize. The list starts as null.
     */
    private List<Object> taskShardingDetails;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    public void setTaskShardingDetails(List<Object> taskShardingDetails) {
        this.taskShardingDetails = taskShardingDetails;
    }
}
