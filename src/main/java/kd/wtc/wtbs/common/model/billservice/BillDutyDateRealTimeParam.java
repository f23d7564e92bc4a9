/*
 * Describes one real-time query: a list of date pairs, an attFileBoId, a BillShiftParam and a set
 * of confirmed duty dates. Equality and hashing use only the id and the pair list, so instances
 * that share these collapse to one entry in a HashSet.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.wtc.wtbs.common.util.Tuples;

public class BillDutyDateRealTimeParam {

    private List<Tuples.Tuple2<Date, Date>> needQueryRealTime;
    private long attFileBoId;
    private BillShiftParam shiftParam;
    private Set<Date> confirmDutyDate;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillDutyDateRealTimeParam that = (BillDutyDateRealTimeParam) o;
        // For example, two params with id 100 and the same pair list are equal even when only one
        // of them has a shift param. The lists compare index by index, so the same pairs in
        // another order make them unequal.
        return attFileBoId == that.attFileBoId && Objects.equals(needQueryRealTime, that.needQueryRealTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attFileBoId, needQueryRealTime);
    }

    public List<Tuples.Tuple2<Date, Date>> getNeedQueryRealTime() {
        return needQueryRealTime;
    }

    public void setNeedQueryRealTime(List<Tuples.Tuple2<Date, Date>> needQueryRealTime) {
        this.needQueryRealTime = needQueryRealTime;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public BillShiftParam getShiftParam() {
        return shiftParam;
    }

    public void setShiftParam(BillShiftParam shiftParam) {
        this.shiftParam = shiftParam;
    }

    public Set<Date> getConfirmDutyDate() {
        return confirmDutyDate;
    }

    public void setConfirmDutyDate(Set<Date> confirmDutyDate) {
        this.confirmDutyDate = confirmDutyDate;
    }
}
