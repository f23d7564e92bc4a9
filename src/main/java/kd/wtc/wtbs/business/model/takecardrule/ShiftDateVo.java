/*
 * Serializable bean holding the values for one rule row: its bid, a split date, the offNonPlan
 * flag, the work start and end dates, the belong date, the start and end scope dates and the
 * attendance-file bid. Each value is written and read through plain accessors with no checks.
 */
package kd.wtc.wtbs.business.model.takecardrule;

import java.io.Serializable;
import java.util.Date;

public class ShiftDateVo implements Serializable {

    private static final long serialVersionUID = -4402277030537557869L;
    /**
     * 规则明细行bid
     */
    private Long ruleBid;

    /**
     * 分割日期
     */
    private Date splitDate;

    /**
     * 非排班是否参与打卡  1是 0否
     */
    private String offNonPlan;

    /**
     * 生效开始日期
     */
    private Date workStartDate;

    /**
     * 生效结束日期
     */
    private Date workEndDate;

    /**
     * 归属日期
     */
    private Date belongDate;

    /**
     * 开始范围
     */
    private Date startScopeDate;

    /**
     * 结束范围
     */
    private Date endScopeDate;

    /**
     * 考勤档案Bid
     */
    private long attFileBoId;

    /**
     * ruleBid is a boxed Long and may be null, whereas attFileBoId is a primitive long that reads
     * 0 when it was never set.
     */
    public Long getRuleBid() {
        return ruleBid;
    }

    public void setRuleBid(Long ruleBid) {
        this.ruleBid = ruleBid;
    }

    public Date getStartScopeDate() {
        return startScopeDate;
    }

    public void setStartScopeDate(Date startScopeDate) {
        this.startScopeDate = startScopeDate;
    }

    public Date getEndScopeDate() {
        return endScopeDate;
    }

    public void setEndScopeDate(Date endScopeDate) {
        this.endScopeDate = endScopeDate;
    }

    public Date getWorkStartDate() {
        return workStartDate;
    }

    public void setWorkStartDate(Date workStartDate) {
        this.workStartDate = workStartDate;
    }

    public Date getWorkEndDate() {
        return workEndDate;
    }

    public void setWorkEndDate(Date workEndDate) {
        this.workEndDate = workEndDate;
    }

    public Date getBelongDate() {
        return belongDate;
    }

    public void setBelongDate(Date belongDate) {
        this.belongDate = belongDate;
    }

    public String getOffNonPlan() {
        return offNonPlan;
    }

    /**
     * offNonPlan is kept as a string, so a value other than 1 or 0 is stored unchanged.
     */
    public void setOffNonPlan(String offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public Date getSplitDate() {
        return splitDate;
    }

    /**
     * Dates are kept by reference, so a caller that changes a passed Date also changes this
     * object; nothing checks that the scope dates or the work dates are in order.
     */
    public void setSplitDate(Date splitDate) {
        this.splitDate = splitDate;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }
}
