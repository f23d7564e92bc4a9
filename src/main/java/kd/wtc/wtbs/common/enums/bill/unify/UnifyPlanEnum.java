/*
 * Gives each plan kind's entity number, the plan field that holds its rule reference, and the rule
 * enum that describes that rule. getFieldRuleInPlan names the field to read on a plan record, and
 * getRuleEnum supplies the entity and entry names needed to read the rule it points to.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

/**
 * 单据方案实体及方案上指向规则的字段。
 */
public enum UnifyPlanEnum {

    OT("wtp_otplan", "otrule", UnifyRuleEnum.OT),
    TP("wtp_tpplan", "tprule", UnifyRuleEnum.TP),
    VA("wtp_vaplan", "varule", UnifyRuleEnum.VA);

    private final String entityNumber;
    private final String fieldRuleInPlan;
    private final UnifyRuleEnum ruleEnum;

    UnifyPlanEnum(String entityNumber, String fieldRuleInPlan, UnifyRuleEnum ruleEnum) {
        this.entityNumber = entityNumber;
        this.fieldRuleInPlan = fieldRuleInPlan;
        this.ruleEnum = ruleEnum;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getFieldRuleInPlan() {
        return fieldRuleInPlan;
    }

    public UnifyRuleEnum getRuleEnum() {
        return ruleEnum;
    }
}
