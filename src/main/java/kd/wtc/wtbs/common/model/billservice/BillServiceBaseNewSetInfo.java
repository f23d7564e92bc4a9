/*
 * Identifies one base setting check: a setting object, an ordered set of dates to check, a person
 * id, an attFileBoId and the bill. Equality and hashing use the two ids, the date set and the
 * primary keys of both objects. Copies of the same setting and bill loaded separately therefore
 * still match.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;
import java.util.LinkedHashSet;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class BillServiceBaseNewSetInfo {

    private DynamicObject baseSetDy;
    private LinkedHashSet<LocalDate> checkDates;
    private long personId;
    private long attFileBoId;
    private DynamicObject billDy;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillServiceBaseNewSetInfo that = (BillServiceBaseNewSetInfo) o;
        // The date set compares as a Set and ignores the insertion order that LinkedHashSet keeps,
        // so dates A then B equal dates B then A.
        return personId == that.personId && attFileBoId == that.attFileBoId && Objects.equals(checkDates, that.checkDates)
                && Objects.equals(pk(baseSetDy), pk(that.baseSetDy)) && Objects.equals(pk(billDy), pk(that.billDy));
    }

    @Override
    public int hashCode() {
        return Objects.hash(personId, attFileBoId, checkDates, pk(baseSetDy), pk(billDy));
    }

    /**
     * Maps a null object to a null key, so equals and hashCode need no separate null branch.
     */
    private static Object pk(DynamicObject dy) {
        return dy == null ? null : dy.getPkValue();
    }

    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    public void setBaseSetDy(DynamicObject baseSetDy) {
        this.baseSetDy = baseSetDy;
    }

    public LinkedHashSet<LocalDate> getCheckDates() {
        return checkDates;
    }

    public void setCheckDates(LinkedHashSet<LocalDate> checkDates) {
        this.checkDates = checkDates;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }
}
