/*
 * Serializable record of one subtask: its own id, a taskId, a date range, a WTCSubTaskStatus, the
 * last refresh time and an index position.
 */
package kd.wtc.wtbs.business.task.common;

import java.io.Serializable;
import java.util.Date;

/**
 * 子任务
 */
public class WTCSubTaskEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * taskId is a primitive long, so an unset value reads as 0, not null.
     */
    private long taskId;
    private Date startDate;
    private Date endDate;
    /**
     * subTaskStatus and both dates stay null until set.
     */
    private WTCSubTaskStatus subTaskStatus;
    private Date refreshTime;
    /**
     * index is a primitive int that defaults to 0, so an unset index looks the same as position 0.
     */
    private int index;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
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

    public WTCSubTaskStatus getSubTaskStatus() {
        return subTaskStatus;
    }

    public void setSubTaskStatus(WTCSubTaskStatus subTaskStatus) {
        this.subTaskStatus = subTaskStatus;
    }

    public Date getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(Date refreshTime) {
        this.refreshTime = refreshTime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
