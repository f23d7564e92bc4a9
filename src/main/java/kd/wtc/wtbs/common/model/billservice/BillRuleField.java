/*
 * Carries six string settings: billType, ruleInPlan, ruleEntityName, ruleCalEntryKeyName,
 * typeKeyName and limitJsonKeyName. None has a default or a check, so each reads null until its
 * setter runs, and callers must set every name they later read.
 */
package kd.wtc.wtbs.common.model.billservice;

public class BillRuleField {

    private String billType;
    private String ruleInPlan;
    private String ruleEntityName;
    private String ruleCalEntryKeyName;
    private String typeKeyName;
    private String limitJsonKeyName;

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getRuleInPlan() {
        return ruleInPlan;
    }

    public void setRuleInPlan(String ruleInPlan) {
        this.ruleInPlan = ruleInPlan;
    }

    public String getRuleEntityName() {
        return ruleEntityName;
    }

    public void setRuleEntityName(String ruleEntityName) {
        this.ruleEntityName = ruleEntityName;
    }

    public String getRuleCalEntryKeyName() {
        return ruleCalEntryKeyName;
    }

    public void setRuleCalEntryKeyName(String ruleCalEntryKeyName) {
        this.ruleCalEntryKeyName = ruleCalEntryKeyName;
    }

    public String getTypeKeyName() {
        return typeKeyName;
    }

    public void setTypeKeyName(String typeKeyName) {
        this.typeKeyName = typeKeyName;
    }

    public String getLimitJsonKeyName() {
        return limitJsonKeyName;
    }

    public void setLimitJsonKeyName(String limitJsonKeyName) {
        this.limitJsonKeyName = limitJsonKeyName;
    }
}
