/*
 * Serializable holder for a roster repair or advance check on one file. Its key fields (file BO
 * id, baseline date, compare date) sit beside a roster range, a repair day count, a latest date
 * and a work day count that are filled in around them. Equality and hashing use only the key
 * fields, so an instance can serve as a map key or set element.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class RosterRepairAndAdvance implements Serializable {

    private Long attFileBoId;
    private Date baselineDate;
    private Date compareDate;
    private Date rosterStartDate;
    private Date rosterEndDate;
    /**
     * needRepairDays is boxed and can be null, while workDays is a primitive and reads 0 when
     * unset.
     */
    private Integer needRepairDays;
    private Date latestDate;
    private int workDays;

    private static final long serialVersionUID = 1L;

    // a request key: equal when file, baseline and compare date are equal
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() is used rather than instanceof, so an instance of a subclass never equals a
        // plain instance, even when the keys match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RosterRepairAndAdvance that = (RosterRepairAndAdvance) o;
        // Date equality is by millisecond, so two dates on the same day at different times are not
        // equal.
        return Objects.equals(attFileBoId, that.attFileBoId) && Objects.equals(baselineDate, that.baselineDate)
                && Objects.equals(compareDate, that.compareDate);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike. Changing any of them
        // while the object is a map key or in a hash set leaves it in the wrong bucket; the other
        // fields can change freely.
        return Objects.hash(attFileBoId, baselineDate, compareDate);
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getBaselineDate() {
        return baselineDate;
    }

    public void setBaselineDate(Date baselineDate) {
        this.baselineDate = baselineDate;
    }

    public Date getCompareDate() {
        return compareDate;
    }

    public void setCompareDate(Date compareDate) {
        this.compareDate = compareDate;
    }

    public Date getRosterStartDate() {
        return rosterStartDate;
    }

    public void setRosterStartDate(Date rosterStartDate) {
        this.rosterStartDate = rosterStartDate;
    }

    public Date getRosterEndDate() {
        return rosterEndDate;
    }

    public void setRosterEndDate(Date rosterEndDate) {
        this.rosterEndDate = rosterEndDate;
    }

    public Integer getNeedRepairDays() {
        return needRepairDays;
    }

    public void setNeedRepairDays(Integer needRepairDays) {
        this.needRepairDays = needRepairDays;
    }

    public Date getLatestDate() {
        return latestDate;
    }

    public void setLatestDate(Date latestDate) {
        this.latestDate = latestDate;
    }

    public int getWorkDays() {
        return workDays;
    }

    public void setWorkDays(int workDays) {
        this.workDays = workDays;
    }
}
