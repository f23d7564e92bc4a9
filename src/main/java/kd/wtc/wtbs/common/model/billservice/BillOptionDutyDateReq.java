/*
 * Asks for a duty date for one attFileBoId between a start and end time, with a list of DutyShift
 * and Shift pairs. Equality and hashing use only the id and the two times, so requests that differ
 * only in shift info count as the same key.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class BillOptionDutyDateReq {

    private long attFileBoId;
    private List<Tuple<DutyShift, Shift>> shiftInfo;
    private Date startTime;
    private Date endTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillOptionDutyDateReq that = (BillOptionDutyDateReq) o;
        // For example, id 7 with a start of 08:00 and an end of 17:00 equals another id 7 request
        // with those times, even if their shift lists hold different pairs. Date equality is exact
        // to the millisecond.
        return attFileBoId == that.attFileBoId && Objects.equals(startTime, that.startTime) && Objects.equals(endTime, that.endTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attFileBoId, startTime, endTime);
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public List<Tuple<DutyShift, Shift>> getShiftInfo() {
        return shiftInfo;
    }

    public void setShiftInfo(List<Tuple<DutyShift, Shift>> shiftInfo) {
        this.shiftInfo = shiftInfo;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
