/*
 * Holds one run record of a sharding task: which main and sharding task it belongs to, the
 * executor, a progress number, a flag marking it as the current record, a report text and four
 * timestamps. newInstance builds a fresh record that nobody has claimed yet, and recoverFieldBy
 * overwrites every field of an existing object from another record.
 */
package kd.wtc.wtbs.business.task.base;

import java.io.Serializable;
import java.time.LocalDateTime;

public class ShardingTaskRunLog implements Serializable {

    private static final long serialVersionUID = 829195861668932374L;
    /**
     * Main task id
     */
    private long mainTaskId;


    /**
     * Sharding task id
     */
    private long shardingTaskId;


    /**
     * Progress
     */
    private int progress;


    /**
     * Executor id
     */
    private String executorId;


    /**
     * Whether this is the current run log
     */
    private boolean isCurrent;


    /**
     * Report data
     */
    private String reportData;

    /**
     * Create time
     */
    private LocalDateTime createTime;


    /**
     * Update time
     */
    private LocalDateTime updateTime;


    /**
     * Start time
     */
    private LocalDateTime startTime;


    /**
     * End time
     */
    private LocalDateTime endTime;

    /**
     * Record key. newInstance leaves it at the default 0, so it only changes through setId or
     * recoverFieldBy.
     */
    private long id;

    /**
     * Builds a record that has not started yet: no executor, progress 0, no start or end time, and
     * marked as current. The id is not set here.
     */
    public static ShardingTaskRunLog newInstance(long mainTaskId,
                                                 long shardingTaskId,
                                                 String reportData) {
        // One clock reading is used for both createTime and updateTime, so a new record has equal
        // values in the two fields.
        LocalDateTime now = LocalDateTime.now();
        ShardingTaskRunLog one = new ShardingTaskRunLog();
        one.mainTaskId = mainTaskId;
        one.shardingTaskId = shardingTaskId;
        // A null executor and null start and end times mean no executor has picked this record up
        // yet.
        one.executorId = null;
        one.progress = 0;
        // A new record is always created as the current one; any earlier record for the same
        // sharding task has to be un-marked separately.
        one.isCurrent = true;
        one.reportData = reportData;
        one.createTime = now;
        one.startTime = null;
        one.endTime = null;
        one.updateTime = now;
        return one;
    }

    /**
     * Copies all eleven fields, including id, from the given record into this one. It is a
     * field-by-field reference copy: the strings and the immutable LocalDateTime values are
     * shared, not duplicated. A null argument throws NullPointerException on the first read.
     */
    public void recoverFieldBy(ShardingTaskRunLog stRunLog) {
        this.id = stRunLog.id;
        this.mainTaskId = stRunLog.mainTaskId;
        this.shardingTaskId = stRunLog.shardingTaskId;
        this.executorId = stRunLog.executorId;
        this.progress = stRunLog.progress;
        this.isCurrent = stRunLog.isCurrent;

        this.reportData = stRunLog.reportData;

        this.createTime = stRunLog.createTime;
        this.startTime = stRunLog.startTime;
        this.endTime = stRunLog.endTime;
        this.updateTime = stRunLog.updateTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    public void setMainTaskId(long mainTaskId) {
        this.mainTaskId = mainTaskId;
    }

    public long getShardingTaskId() {
        return shardingTaskId;
    }

    public void setShardingTaskId(long shardingTaskId) {
        this.shardingTaskId = shardingTaskId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getExecutorId() {
        return executorId;
    }

    public void setExecutorId(String executorId) {
        this.executorId = executorId;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    /**
     * The boolean field is named isCurrent, so the accessors are isCurrent and setCurrent rather
     * than isIsCurrent.
     */
    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public String getReportData() {
        return reportData;
    }

    public void setReportData(String reportData) {
        this.reportData = reportData;
    }

    @Override
    public String toString() {
        // reportData is not included in this text; every other field is.
        return "ShardingTaskRunLog{" +
                "id=" + id +
                ", mainTaskId=" + mainTaskId +
                ", shardingTaskId=" + shardingTaskId +
                ", executorId='" + executorId + '\'' +
                ", progress=" + progress +
                ", isCurrent=" + isCurrent +
                ", createTime=" + createTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
