/*
 * Serializable data holder for one sharding task tied to a main task through mainTaskId, with a
 * business sub-task id, an index, timestamps, a dispatch request string and a sub-task status.
 * Values pass through getters and setters unchecked; the status field is what
 * ShardingTaskDetectorImpl.isEnd reads to decide whether the task has ended.
 */
package kd.wtc.wtbs.business.task.base;

import java.io.Serializable;
import java.time.LocalDateTime;

import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;

public class ShardingTask implements Serializable {
    /**
     * Fixed id for Java serialization; keep it unchanged across compatible field edits so stored
     * instances still read back.
     */
    private static final long serialVersionUID = -2442003865482217829L;
    private String dispatchReqStr;
    private long id;
    private long mainTaskId;
    private long bizSubTaskId;
    /**
     * Defaults to 0 like the other numeric fields; nothing here checks that it is unique or in
     * range within the main task.
     */
    private int index;
    private LocalDateTime createTime;
    private LocalDateTime endDate;
    /**
     * Null until set; a null status counts as not ended in the detector.
     */
    private WTCSubTaskStatus subTaskStatus;
    private LocalDateTime updateTime;

    public ShardingTask() {

    }

    public String getDispatchReqStr() {
        return dispatchReqStr;
    }

    public void setDispatchReqStr(String dispatchReqStr) {
        this.dispatchReqStr = dispatchReqStr;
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

    public long getBizSubTaskId() {
        return bizSubTaskId;
    }

    public void setBizSubTaskId(long bizSubTaskId) {
        this.bizSubTaskId = bizSubTaskId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }

    public WTCSubTaskStatus getSubTaskStatus() {
        return subTaskStatus;
    }

    public void setSubTaskStatus(WTCSubTaskStatus subTaskStatus) {
        this.subTaskStatus = subTaskStatus;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Omits dispatchReqStr; the other fields print by concatenation, with nulls as null.
        return "ShardingTask{" +
                "id=" + id +
                ", mainTaskId=" + mainTaskId +
                ", bizSubTaskId=" + bizSubTaskId +
                ", index=" + index +
                ", createTime=" + createTime +
                ", endDate=" + endDate +
                ", subTaskStatus=" + subTaskStatus +
                ", updateTime=" + updateTime +
                '}';
    }
}
