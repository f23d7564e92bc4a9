/*
 * Serializable value holder for one attendance-file version tied to a task detail: the file id,
 * its validity window and a whole-period scheduling flag, all set and read through plain accessors
 * with no validation.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;
import java.util.Date;

public class AttFileVersionEntity implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable; changing it makes earlier serialized
     * forms fail to deserialize.
     */
    private static final long serialVersionUID = -3044911328103204422L;
    /**
     * 主键id
     */
    private long id;
    /**
     * 明细id
     */
    private long taskDetailId;
    /**
     * 考勤档案id
     */
    private long attFileId;
    /**
     * 有效期开始
     */
    private Date startDate;
    /**
     * 有效期结束
     */
    private Date endDate;
    /**
     * 全期间排班
     */
    private boolean perm;

    public long getId() {
        return id;
    }

    public long getTaskDetailId() {
        return taskDetailId;
    }

    public long getAttFileId() {
        return attFileId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * A primitive boolean, so it reads false until setPerm(true) is called.
     */
    public boolean isPerm() {
        return perm;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTaskDetailId(long taskDetailId) {
        this.taskDetailId = taskDetailId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    /**
     * Stores the given Date reference without copying it, so mutating that object later also
     * changes this entity; setEndDate behaves the same way.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setPerm(boolean perm) {
        this.perm = perm;
    }
}
