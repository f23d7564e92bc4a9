/*
 * Holds the result of matching one duty date of an entry. It carries the matched attFile version,
 * plan, rule, rule-cal, base set and change set rows, and the duty shift and shift. It also holds
 * the suspend, duty auth and frozen check outcomes with the frozen window, a set of rule-cal ids
 * and the advance/after info. The duty date is fixed at construction and everything else comes
 * from setters; UnifyBillEntryResult keeps a list of these.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class UnifyBillDutyInfoResult {

    /**
     * Has no setter, so the date cannot change after construction.
     */
    private Date dutyDate;
    /**
     * Separate from the constructor's dutyDate and null until set.
     */
    private Date entryMainDutyDate;
    /**
     * Each DynamicObject field from here on is null until its setter is called.
     */
    private DynamicObject attFileVersion;
    private DynamicObject matchPlanDy;
    private DynamicObject matchRuleDy;
    private DynamicObject matchRuleCalDy;
    private DynamicObject matchBaseSet;
    private DynamicObject matchChangeSet;
    private DutyShift dutyShift;
    private Shift shift;
    /**
     * Boxed check results, so null means the result was never set, which is different from false.
     */
    private Boolean checkSuspendResult;
    private Boolean dutyAuthCheckResult;
    private Boolean frozenCheckResult;
    private Date frozenStartTime;
    private Date frozenEndTime;
    /**
     * Created empty with initial capacity 4. As a HashSet it keeps a single copy of each id.
     */
    private Set<Long> ruleCalIds;
    private UnifyBillAdvanceAfterInfo advanceAfterCheckInfo;

    public UnifyBillDutyInfoResult(Date dutyDate) {
        this.dutyDate = dutyDate;
        this.ruleCalIds = new HashSet<>(4);
    }

    /**
     * Example: adding 7, then 9, then 7 leaves the set holding 7 and 9.
     */
    public void addRuleCalId(long ruleCalId) {
        ruleCalIds.add(ruleCalId);
    }

    // set under this name by the advance/after match, read under the error-info name: one property
    public void setAdvanceAfterCheckInfo(UnifyBillAdvanceAfterInfo advanceAfterCheckInfo) {
        this.advanceAfterCheckInfo = advanceAfterCheckInfo;
    }

    /**
     * Returns null until setAdvanceAfterCheckInfo is called.
     */
    public UnifyBillAdvanceAfterInfo getAdvanceAfterCheckErrorInfo() {
        return advanceAfterCheckInfo;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public Date getEntryMainDutyDate() {
        return entryMainDutyDate;
    }

    public void setEntryMainDutyDate(Date entryMainDutyDate) {
        this.entryMainDutyDate = entryMainDutyDate;
    }

    public DynamicObject getAttFileVersion() {
        return attFileVersion;
    }

    public void setAttFileVersion(DynamicObject attFileVersion) {
        this.attFileVersion = attFileVersion;
    }

    public DynamicObject getMatchPlanDy() {
        return matchPlanDy;
    }

    public void setMatchPlanDy(DynamicObject matchPlanDy) {
        this.matchPlanDy = matchPlanDy;
    }

    public DynamicObject getMatchRuleDy() {
        return matchRuleDy;
    }

    public void setMatchRuleDy(DynamicObject matchRuleDy) {
        this.matchRuleDy = matchRuleDy;
    }

    public DynamicObject getMatchRuleCalDy() {
        return matchRuleCalDy;
    }

    public void setMatchRuleCalDy(DynamicObject matchRuleCalDy) {
        this.matchRuleCalDy = matchRuleCalDy;
    }

    public DynamicObject getMatchBaseSet() {
        return matchBaseSet;
    }

    public void setMatchBaseSet(DynamicObject matchBaseSet) {
        this.matchBaseSet = matchBaseSet;
    }

    public DynamicObject getMatchChangeSet() {
        return matchChangeSet;
    }

    public void setMatchChangeSet(DynamicObject matchChangeSet) {
        this.matchChangeSet = matchChangeSet;
    }

    public DutyShift getDutyShift() {
        return dutyShift;
    }

    public void setDutyShift(DutyShift dutyShift) {
        this.dutyShift = dutyShift;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public Boolean getCheckSuspendResult() {
        return checkSuspendResult;
    }

    public void setCheckSuspendResult(Boolean checkSuspendResult) {
        this.checkSuspendResult = checkSuspendResult;
    }

    public Boolean getDutyAuthCheckResult() {
        return dutyAuthCheckResult;
    }

    public void setDutyAuthCheckResult(Boolean dutyAuthCheckResult) {
        this.dutyAuthCheckResult = dutyAuthCheckResult;
    }

    public Boolean getFrozenCheckResult() {
        return frozenCheckResult;
    }

    public void setFrozenCheckResult(Boolean frozenCheckResult) {
        this.frozenCheckResult = frozenCheckResult;
    }

    public Date getFrozenStartTime() {
        return frozenStartTime;
    }

    public void setFrozenStartTime(Date frozenStartTime) {
        this.frozenStartTime = frozenStartTime;
    }

    public Date getFrozenEndTime() {
        return frozenEndTime;
    }

    public void setFrozenEndTime(Date frozenEndTime) {
        this.frozenEndTime = frozenEndTime;
    }

    /**
     * Returns the live set, not a copy, so changes made through it show here; there is no setter
     * to replace it.
     */
    public Set<Long> getRuleCalIds() {
        return ruleCalIds;
    }
}
