/*
 * Mutable bean describing a time interval on one roster date: a start and end, a separate overtime
 * start and end, the date type id and attribute, and the shift. It holds no logic, and fields are
 * only set and read through the accessors.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.Shift;

public class TimeInterval implements Serializable {

    /**
     * The two start/end pairs are stored independently; nothing here keeps them ordered or nested.
     */
    private Date startDate;
    private Date endDate;
    private Date otStartDate;
    private Date otEndDate;
    private Date rosterDate;
    /**
     * Boxed Long, so it stays null when unset.
     */
    private Long dateType;
    private String dateAttribute;
    private Shift shiftSpec;

    private static final long serialVersionUID = 1L;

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

    public Date getOtStartDate() {
        return otStartDate;
    }

    public void setOtStartDate(Date otStartDate) {
        this.otStartDate = otStartDate;
    }

    public Date getOtEndDate() {
        return otEndDate;
    }

    public void setOtEndDate(Date otEndDate) {
        this.otEndDate = otEndDate;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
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

    public Shift getShiftSpec() {
        return shiftSpec;
    }

    public void setShiftSpec(Shift shiftSpec) {
        this.shiftSpec = shiftSpec;
    }
}
