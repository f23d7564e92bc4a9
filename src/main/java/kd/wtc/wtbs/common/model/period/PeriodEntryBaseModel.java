/*
 * Serializable value object for one period entry: its id, the id of its period, and a date range
 * held as LocalDate, so no time of day or time zone is involved.
 */
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;
import java.time.LocalDate;

public class PeriodEntryBaseModel implements Serializable {

    private long id;
    private long periodId;
    /**
     * Nothing checks that startDate is on or before endDate, or that either is non-null.
     */
    private LocalDate startDate;
    private LocalDate endDate;

    private static final long serialVersionUID = 1L;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }
}
