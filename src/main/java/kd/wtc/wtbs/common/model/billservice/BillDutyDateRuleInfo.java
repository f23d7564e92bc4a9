/*
 * Carries the rule context for one bill entry on one query date: the file id, the file version and
 * current file objects, a rule object with its list of calculation rows, the bill with an entry
 * key and index, a type id and a plan object. Equality is defined by the id, the date, the entry
 * key and index, the type id and the bill's primary key. The other loaded DynamicObjects play no
 * part, so the same entry looked up twice compares equal.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class BillDutyDateRuleInfo {

    private long attFileBoId;
    private Date queryDate;
    private DynamicObject attFileVersionDy;
    private DynamicObject currentAttFileBoDy;
    private DynamicObject ruleDy;
    private List<DynamicObject> ruleCalList;
    private DynamicObject billDy;
    private String entryKey;
    /**
     * A primitive int, so an unset index reads as 0, the same as a real index of 0.
     */
    private int entryIndex;
    private Long typeId;
    private DynamicObject planDy;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillDutyDateRuleInfo that = (BillDutyDateRuleInfo) o;
        // The bill is compared by getPkValue rather than by reference, so two separately loaded
        // copies of one bill match; a null bill equals only another null bill.
        return attFileBoId == that.attFileBoId && entryIndex == that.entryIndex && Objects.equals(queryDate, that.queryDate)
                && Objects.equals(entryKey, that.entryKey) && Objects.equals(typeId, that.typeId)
                && Objects.equals(billDy == null ? null : billDy.getPkValue(), that.billDy == null ? null : that.billDy.getPkValue());
    }

    /**
     * Leaves out the bill key that equals checks. Equal objects still hash alike, but entries that
     * differ only by bill land in the same bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(attFileBoId, queryDate, entryKey, entryIndex, typeId);
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public DynamicObject getAttFileVersionDy() {
        return attFileVersionDy;
    }

    public void setAttFileVersionDy(DynamicObject attFileVersionDy) {
        this.attFileVersionDy = attFileVersionDy;
    }

    public DynamicObject getCurrentAttFileBoDy() {
        return currentAttFileBoDy;
    }

    public void setCurrentAttFileBoDy(DynamicObject currentAttFileBoDy) {
        this.currentAttFileBoDy = currentAttFileBoDy;
    }

    public DynamicObject getRuleDy() {
        return ruleDy;
    }

    public void setRuleDy(DynamicObject ruleDy) {
        this.ruleDy = ruleDy;
    }

    public List<DynamicObject> getRuleCalList() {
        return ruleCalList;
    }

    public void setRuleCalList(List<DynamicObject> ruleCalList) {
        this.ruleCalList = ruleCalList;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public void setPlanDy(DynamicObject planDy) {
        this.planDy = planDy;
    }
}
