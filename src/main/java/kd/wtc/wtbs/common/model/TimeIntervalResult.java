/*
 * Mutable result bean pairing an interval's start and end with the shift, date type and attribute,
 * plus the position and property strings of the time bucket it fell into. It holds no logic and
 * checks no ordering between its dates.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.Shift;

public class TimeIntervalResult implements Serializable {

    private Shift shiftSpec;
    private Long dateType;
    private String dateAttribute;
    /**
     * Free-form strings; nothing here limits their values.
     */
    private String timeBucketPosition;
    private String shiftTimeBucketProperty;
    /**
     * Start and end are set separately, and neither is checked against the other.
     */
    private Date intervalStartDate;
    private Date intervalEndDate;

    private static final long serialVersionUID = 1L;

    public Shift getShiftSpec() {
        return shiftSpec;
    }

    public void setShiftSpec(Shift shiftSpec) {
        this.shiftSpec = shiftSpec;
    }

    public Long getDateType() {
        return dateType;
    }

    public void setDateType(Long dateType) {
        this.dateType = dateType;
    }

    public String getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(String dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public String getTimeBucketPosition() {
        return timeBucketPosition;
    }

    public void setTimeBucketPosition(String timeBucketPosition) {
        this.timeBucketPosition = timeBucketPosition;
    }

    public String getShiftTimeBucketProperty() {
        return shiftTimeBucketProperty;
    }

    public void setShiftTimeBucketProperty(String shiftTimeBucketProperty) {
        this.shiftTimeBucketProperty = shiftTimeBucketProperty;
    }

    public Date getIntervalStartDate() {
        return intervalStartDate;
    }

    public void setIntervalStartDate(Date intervalStartDate) {
        this.intervalStartDate = intervalStartDate;
    }

    public Date getIntervalEndDate() {
        return intervalEndDate;
    }

    public void setIntervalEndDate(Date intervalEndDate) {
        this.intervalEndDate = intervalEndDate;
    }
}
