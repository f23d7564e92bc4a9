/*
 * Holds one item of the tie attendance update task: a tie status and five dates, on top of the
 * shared calculation task detail fields. TieTaskConverter creates this type, derives the status
 * from the general detail state, and copies the status and dates into the stored record under
 * lowercase keys. On reading a stored record, that converter restores only the status, from its
 * code.
 */
package kd.wtc.wtbs.business.caltask.common.tie;

import java.util.Date;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;

/**
 * 钉钉考勤更新任务明细
 *
 */
public class TieCalTaskDetail extends WTCCalTaskDetailEntity {

    /**
     * 钉钉状态
     */
    private TieDetailStatus tieStatus;
    /**
     * 考勤锁定周期
     */
    private Date accountTo;
    /**
     * 钉钉锁定周期
     */
    private Date lockTo;
    /**
     * 排班所需考勤档案最小日期
     */
    private Date attFileStartDate;
    /**
     * 排班所需考勤档案最大日期
     */
    private Date attFileEndDate;
    /**
     * 钉钉重新核算范围最小时间
     */
    private Date allowReAccountTime;

    public TieDetailStatus getTieStatus() {
        return tieStatus;
    }

    /**
     * The converter overwrites this from the general task detail state before each write, except
     * when that state is null.
     */
    public void setTieStatus(TieDetailStatus tieStatus) {
        this.tieStatus = tieStatus;
    }

    public Date getAccountTo() {
        return accountTo;
    }

    public void setAccountTo(Date accountTo) {
        this.accountTo = accountTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getAttFileStartDate() {
        return attFileStartDate;
    }

    public void setAttFileStartDate(Date attFileStartDate) {
        this.attFileStartDate = attFileStartDate;
    }

    public Date getAttFileEndDate() {
        return attFileEndDate;
    }

    public void setAttFileEndDate(Date attFileEndDate) {
        this.attFileEndDate = attFileEndDate;
    }

    public Date getAllowReAccountTime() {
        return allowReAccountTime;
    }

    public void setAllowReAccountTime(Date allowReAccountTime) {
        this.allowReAccountTime = allowReAccountTime;
    }

    /**
     * Prints only the six fields declared here; the inherited task detail fields are not included.
     */
    @Override
    public String toString() {
        return "TieCalTaskDetail{" +
            "tieStatus=" + tieStatus +
            ", accountTo=" + accountTo +
            ", lockTo=" + lockTo +
            ", attFileStartDate=" + attFileStartDate +
            ", attFileEndDate=" + attFileEndDate +
            ", allowReAccountTime=" + allowReAccountTime +
            '}';
    }
}
