/*
 * Holds one sub-entry of a bill entry: an id and an exact start and end date-time, all null until
 * set. Entries reach it through the sub-entry list of VaBillEntryEntityVo.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.io.Serializable;
import java.util.Date;

public class VaBillSubEntryVo implements Serializable {

    private Long id;
    private Date startDateTime;
    private Date endDateTime;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
