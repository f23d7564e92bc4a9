/*
 * Serializable data holder for a main task: identifiers, category, timeout, sharding counts,
 * creator, timing and status, each exposed through a getter and a setter that store the value
 * unchecked. Nothing here ties the fields together; the sharding flag and the two sharding counts
 * are set independently, so any consistency between them is up to the callers.
 */
package kd.wtc.wtbs.business.task.base;

import java.io.Serializable;
import java.time.LocalDateTime;

import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class MainTask implements Serializable {
    /**
     * Fixed id that Java serialization uses to match a stream to this class; instances written
     * before an incompatible field change will no longer read back.
     */
    private static final long serialVersionUID = 6216935588024299466L;

    /**
     * Free-form string carried with the task; it is the only field that toString leaves out.
     */
    private String taskReqStr;
    private long id;
    private long bizTaskId;    // 关联的业务实体ID
    private String category;
    private int timeoutInSecond;    // 任务超时时间
    private boolean hasShardingTask;

    private int totalShardingTask;        // 总的筛子任务
    private long creatorId;
    private LocalDateTime createTime;

    private LocalDateTime startDate;
    private LocalDateTime endDate;
    /**
     * Stored as given; nothing here computes it from startDate and endDate, and its unit is
     * whatever the caller of setTimeCost uses.
     */
    private long timeCost;
    /**
     * Null until set, as are all the LocalDateTime fields; the numeric fields start at 0 and
     * hasShardingTask at false.
     */
    private WTCTaskStatus taskStatus;

    private int finishedShardingTask;    // 已经完成的筛子任务
    private LocalDateTime updateTime;

    /**
     * Leaves every field at its default; callers fill the object through the setters.
     */
    public MainTask() {
    }

    public String getTaskReqStr() {
        return taskReqStr;
    }

    public void setTaskReqStr(String taskReqStr) {
        this.taskReqStr = taskReqStr;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBizTaskId() {
        return bizTaskId;
    }

    public void setBizTaskId(long bizTaskId) {
        this.bizTaskId = bizTaskId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Named isHasShardingTask to follow the bean is-prefix for a boolean field called
     * hasShardingTask.
     */
    public boolean isHasShardingTask() {
        return hasShardingTask;
    }

    public void setHasShardingTask(boolean hasShardingTask) {
        this.hasShardingTask = hasShardingTask;
    }

    public LocalDateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDateTime startDate) {
        this.startDate = startDate;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }

    public WTCTaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(WTCTaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public long getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(long timeCost) {
        this.timeCost = timeCost;
    }

    public int getTotalShardingTask() {
        return totalShardingTask;
    }

    public void setTotalShardingTask(int totalShardingTask) {
        this.totalShardingTask = totalShardingTask;
    }

    public int getFinishedShardingTask() {
        return finishedShardingTask;
    }

    public void setFinishedShardingTask(int finishedShardingTask) {
        this.finishedShardingTask = finishedShardingTask;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public int getTimeoutInSecond() {
        return timeoutInSecond;
    }

    public void setTimeoutInSecond(int timeoutInSecond) {
        this.timeoutInSecond = timeoutInSecond;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation, so null strings, dates and status print as the
        // word null; category is quoted, numbers and dates are not.
        return "MainTask{" +
                "id=" + id +
                ", bizTaskId=" + bizTaskId +
                ", category='" + category + '\'' +
                ", timeoutInSecond=" + timeoutInSecond +
                ", hasShardingTask=" + hasShardingTask +
                ", totalShardingTask=" + totalShardingTask +
                ", creatorId=" + creatorId +
                ", createTime=" + createTime +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", timeCost=" + timeCost +
                ", taskStatus=" + taskStatus +
                ", finishedShardingTask=" + finishedShardingTask +
                ", updateTime=" + updateTime +
                '}';
    }
}
