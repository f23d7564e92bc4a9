/*
 * Immutable record of one time span: a start and end date-time with a ShiftParseVo. All three
 * values are set once in the constructor and there are no setters.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.ShiftParseVo;

public class VaEntryValidTimeVo implements Serializable {

    private Date startDateTime;
    private Date endDateTime;
    private ShiftParseVo shiftParseVo;

    private static final long serialVersionUID = 1L;

    /**
     * No order check is made, so an end before the start is stored as given.
     */
    public VaEntryValidTimeVo(Date startDateTime, Date endDateTime, ShiftParseVo shiftParseVo) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.shiftParseVo = shiftParseVo;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public ShiftParseVo getShiftParseVo() {
        return shiftParseVo;
    }
}
