/*
 * Carries one cycle record as plain data: its cycSetId and index, the cycSetId and index before
 * and after it, two att file bo ids, cycle settings as strings and single integers, a start and
 * end date, cirDay and assignment settings. Every member is a direct get or set with no validation
 * or derived value, and toString prints only a subset of the fields.
 */
package kd.wtc.wtbs.business.model;

import java.io.Serializable;
import java.util.Date;

import kd.bos.login.utils.DateUtils;

public class CircleRestVo implements Serializable {
    private static final long serialVersionUID = -4402277030537557869L;

    private Long cycSetId;

    private Integer index;
    /**
     * The pre and next id and index pairs are stored independently; nothing here keeps them
     * consistent with each other or with cycSetId and index.
     */
    private Long nextCycSetId;
    private Integer nextIndex;
    private Long preCycSetId;
    private Integer preIndex;
    
    private Long preAttFileBoId;
    private Long nextAttFileBoId;

    private String number;
    /**
     * Unit, appoint end date, interval unit and assignment fields are plain strings, not the enum
     * types CircleConfigVo uses, so any text is accepted.
     */
    private String circleUnit;
    /**
     * Holds a single value, whereas CircleConfigVo holds a list of cycle values.
     */
    private Integer cirValue;
    private String appointEndDate;
    private Integer interval;
    private String intervalUnit;
    private Date startDate;

    private Date endDate;

    /**
     * Stored as given; no day count is derived from startDate and endDate in this class.
     */
    private Long cirDay;

    private boolean assign;
    private String assignType;

    private String assignUnit;
    private String assignDate;

    public boolean getAssign() {
        return assign;
    }

    public void setAssign(boolean assign) {
        this.assign = assign;
    }

    public String getAssignType() {
        return assignType;
    }

    public void setAssignType(String assignType) {
        this.assignType = assignType;
    }

    public Long getNextCycSetId() {
        return nextCycSetId;
    }

    public void setNextCycSetId(Long nextCycSetId) {
        this.nextCycSetId = nextCycSetId;
    }

    public Integer getNextIndex() {
        return nextIndex;
    }

    public void setNextIndex(Integer nextIndex) {
        this.nextIndex = nextIndex;
    }

    public Long getPreCycSetId() {
        return preCycSetId;
    }

    public void setPreCycSetId(Long preCycSetId) {
        this.preCycSetId = preCycSetId;
    }

    public Integer getPreIndex() {
        return preIndex;
    }

    public void setPreIndex(Integer preIndex) {
        this.preIndex = preIndex;
    }

    public Long getPreAttFileBoId() {
        return preAttFileBoId;
    }

    public void setPreAttFileBoId(Long preAttFileBoId) {
        this.preAttFileBoId = preAttFileBoId;
    }

    public Long getNextAttFileBoId() {
        return nextAttFileBoId;
    }

    public void setNextAttFileBoId(Long nextAttFileBoId) {
        this.nextAttFileBoId = nextAttFileBoId;
    }

    public String getAssignDate() {
        return assignDate;
    }

    public void setAssignDate(String assignDate) {
        this.assignDate = assignDate;
    }

    public String getAssignUnit() {
        return assignUnit;
    }

    public void setAssignUnit(String assignUnit) {
        this.assignUnit = assignUnit;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCircleUnit() {
        return circleUnit;
    }

    public void setCircleUnit(String circleUnit) {
        this.circleUnit = circleUnit;
    }

    public Integer getCirValue() {
        return cirValue;
    }

    public void setCirValue(Integer cirValue) {
        this.cirValue = cirValue;
    }

    public String getAppointEndDate() {
        return appointEndDate;
    }

    public void setAppointEndDate(String appointEndDate) {
        this.appointEndDate = appointEndDate;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public String getIntervalUnit() {
        return intervalUnit;
    }

    public void setIntervalUnit(String intervalUnit) {
        this.intervalUnit = intervalUnit;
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

    public void setCirDay(Long cirDay) {
        this.cirDay = cirDay;
    }

    public Long getCirDay() {
        return this.cirDay;
    }

    public Long getCycSetId() {
        return cycSetId;
    }

    public void setCycSetId(Long cycSetId) {
        this.cycSetId = cycSetId;
    }

    @Override
    public String toString() {
        // Omits cycSetId, the pre and next links, both att file bo ids, assign, assignType and
        // assignDate, so two objects with the same printout may still differ. Dates go through
        // DateUtils.formatDateTime; other fields are concatenated, where a null prints as the text
        // null.
        return "CircleRestVo{" +
                "index=" + index +
                ", number='" + number + '\'' +
                ", circleUnit='" + circleUnit + '\'' +
                ", cirValue=" + cirValue +
                ", appointEndDate='" + appointEndDate + '\'' +
                ", interval=" + interval +
                ", intervalUnit='" + intervalUnit + '\'' +
                ", startDate=" + DateUtils.formatDateTime(startDate) +
                ", endDate=" + DateUtils.formatDateTime(endDate) +
                ", cirDay=" + cirDay +
                ", assignUnit='" + assignUnit + '\'' +
                '}';
    }
}
