/*
 * Carries one shift query: a file BO id and a start and end date fixed at construction, plus a
 * list of duty shift and shift pairs that the caller fills in later through the setter. Nothing
 * here checks that the dates are in order or that the id is non-null.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;

public class BillShiftParam {

    private Long attFileBoId;
    private Date queryStartDate;
    private Date queryEndDate;
    /**
     * Null until setDutyShiftAndShift is called; the list is kept by reference, so later changes
     * the caller makes to it show through the getter.
     */
    private List<Tuples.Tuple2<DutyShift, Shift>> dutyShiftAndShift;

    public BillShiftParam(Long attFileBoId, Date queryStartDate, Date queryEndDate) {
        this.attFileBoId = attFileBoId;
        this.queryStartDate = queryStartDate;
        this.queryEndDate = queryEndDate;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getQueryStartDate() {
        return queryStartDate;
    }

    public Date getQueryEndDate() {
        return queryEndDate;
    }

    public List<Tuples.Tuple2<DutyShift, Shift>> getDutyShiftAndShift() {
        return dutyShiftAndShift;
    }

    public void setDutyShiftAndShift(List<Tuples.Tuple2<DutyShift, Shift>> dutyShiftAndShift) {
        this.dutyShiftAndShift = dutyShiftAndShift;
    }
}
