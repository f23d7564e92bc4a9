/*
 * Serializable state of one task: identity fields, source, category, a date range, status, timing,
 * description and error cause, subtask counters and a progress value. It is a plain bean, and no
 * setter recomputes another field, so progress, the subtask counts and hasSubTask must each be set
 * by the caller.
 */
package kd.wtc.wtbs.business.task.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 任务
 */
public class WTCTaskEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id and taskId are separate primitive longs set on their own, and either reads as 0 when
     * unset.
     */
    private long id;
    private String number;
    private String name;
    private long taskId;
    private String version;
    /**
     * source and taskStatus are object references that stay null until set, unlike the primitive
     * fields.
     */
    private WTCSource source;
    private String category;
    /**
     * hasSubTask is stored on its own and not derived from totalSubTask.
     */
    private boolean hasSubTask;
    private Date startDate;
    private Date endDate;
    private Date refreshTime;
    private Date createTime;
    private WTCTaskStatus taskStatus;
    /**
     * timeCost is a plain long, and this class does not compute it from createTime or refreshTime.
     */
    private long timeCost;
    private String taskDesc;
    private String errCause;
    /**
     * Both counters default to 0, and this class does not bound finishedSubTask by totalSubTask.
     */
    private int totalSubTask;
    private int finishedSubTask;
    /**
     * progress stays null until set and is not computed from the counters. A caller with 3 of 4
     * subtasks finished has to compute the value and store it.
     */
    private BigDecimal progress;
    private long creatorId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public WTCSource getSource() {
        return source;
    }

    public void setSource(WTCSource source) {
        this.source = source;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Following the JavaBeans naming rule, bean tools see this getter as the hasSubTask property.
     */
    public boolean isHasSubTask() {
        return hasSubTask;
    }

    public void setHasSubTask(boolean hasSubTask) {
        this.hasSubTask = hasSubTask;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(Date refreshTime) {
        this.refreshTime = refreshTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public String getErrCause() {
        return errCause;
    }

    public void setErrCause(String errCause) {
        this.errCause = errCause;
    }

    public int getTotalSubTask() {
        return totalSubTask;
    }

    public void setTotalSubTask(int totalSubTask) {
        this.totalSubTask = totalSubTask;
    }

    public int getFinishedSubTask() {
        return finishedSubTask;
    }

    public void setFinishedSubTask(int finishedSubTask) {
        this.finishedSubTask = finishedSubTask;
    }

    public BigDecimal getProgress() {
        return progress;
    }

    public void setProgress(BigDecimal progress) {
        this.progress = progress;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }
}
