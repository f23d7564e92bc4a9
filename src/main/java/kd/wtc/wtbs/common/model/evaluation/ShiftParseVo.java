/*
 * Serializable result of placing a shift on a roster date: the date, an off-no-plan flag, and
 * start, end and middle date-times. It only stores the values, and no check puts the start, middle
 * and end in order.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;

public class ShiftParseVo implements Serializable {

    private Date rosterDate;
    private boolean offNoPlan;
    private Date startDateTime;
    private Date endDateTime;
    private Date shiftMiddleDateTime;

    private static final long serialVersionUID = 1L;

    /**
     * The flag is read with a get-prefixed accessor and defaults to false; the four Date fields
     * default to null and are held by reference.
     */
    public boolean getOffNoPlan() {
        return offNoPlan;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public void setOffNoPlan(boolean offNoPlan) {
        this.offNoPlan = offNoPlan;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Date getShiftMiddleDateTime() {
        return shiftMiddleDateTime;
    }

    public void setShiftMiddleDateTime(Date shiftMiddleDateTime) {
        this.shiftMiddleDateTime = shiftMiddleDateTime;
    }
}
