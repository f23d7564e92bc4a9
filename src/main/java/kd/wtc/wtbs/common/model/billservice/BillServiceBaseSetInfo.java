/*
 * Identifies one base setting check on a single date for one attFileBoId, with three strings:
 * isMaxAdvanceCrl, maxAdvanceUnit and maxAdvanceNum. Equality covers every field and compares the
 * setting object by primary key. Hashing uses only the id, the date and that key, which still
 * keeps equal objects hashing alike.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class BillServiceBaseSetInfo {

    private DynamicObject baseSetDy;
    private String isMaxAdvanceCrl;
    private String maxAdvanceUnit;
    /**
     * Stored as a String, so it must be parsed before any numeric use; BillServiceMaxAdvLimitResp
     * keeps its limit as an int.
     */
    private String maxAdvanceNum;
    private Date checkDate;
    private long attFileBoId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillServiceBaseSetInfo that = (BillServiceBaseSetInfo) o;
        // For example, two infos for id 5 on the same date, with settings of the same key but unit
        // strings a and b, are unequal yet hash to the same value.
        return attFileBoId == that.attFileBoId && Objects.equals(checkDate, that.checkDate)
                && Objects.equals(baseSetDy == null ? null : baseSetDy.getPkValue(), that.baseSetDy == null ? null : that.baseSetDy.getPkValue())
                && Objects.equals(isMaxAdvanceCrl, that.isMaxAdvanceCrl) && Objects.equals(maxAdvanceUnit, that.maxAdvanceUnit)
                && Objects.equals(maxAdvanceNum, that.maxAdvanceNum);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attFileBoId, checkDate, baseSetDy == null ? null : baseSetDy.getPkValue());
    }

    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    public void setBaseSetDy(DynamicObject baseSetDy) {
        this.baseSetDy = baseSetDy;
    }

    public String getIsMaxAdvanceCrl() {
        return isMaxAdvanceCrl;
    }

    public void setIsMaxAdvanceCrl(String isMaxAdvanceCrl) {
        this.isMaxAdvanceCrl = isMaxAdvanceCrl;
    }

    public String getMaxAdvanceUnit() {
        return maxAdvanceUnit;
    }

    public void setMaxAdvanceUnit(String maxAdvanceUnit) {
        this.maxAdvanceUnit = maxAdvanceUnit;
    }

    public String getMaxAdvanceNum() {
        return maxAdvanceNum;
    }

    public void setMaxAdvanceNum(String maxAdvanceNum) {
        this.maxAdvanceNum = maxAdvanceNum;
    }

    public Date getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }
}
