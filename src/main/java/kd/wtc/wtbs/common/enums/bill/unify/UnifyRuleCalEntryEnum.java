/*
 * Holds the field names on a rule's calculation entry for each bill kind. It also links each kind
 * to the base-setting and change-setting enums whose entities the setting fields reference.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

/**
 * 规则运算项分录的字段：类型、适用条件、基础设置、变更设置、考勤制度。
 */
public enum UnifyRuleCalEntryEnum {

    OT("ottype", "otbaseset", "otchangeset", UnifyBaseSetEnum.OT, UnifyChangeSetEnum.OT),
    TP("traveltype", "tpbaseset", "tpchangeset", UnifyBaseSetEnum.TP, UnifyChangeSetEnum.TP),
    VA("vacationtype", "vabaseset", "vachangeset", UnifyBaseSetEnum.VA, UnifyChangeSetEnum.VA);

    /**
     * The condition and policy field names are the same for every kind, so they are static
     * constants returned by instance getters.
     */
    private static final String CAL_CUL_DES = "calculdes";
    private static final String ATT_POLICY = "attpolicy";

    private final String type;
    /**
     * Entry field that points to the base-setting record; baseSetEnum gives that record's entity
     * number.
     */
    private final String baseSet;
    /**
     * Entry field that points to the change-setting record; changeSetEnum gives its entity number.
     */
    private final String fieldChangeSetInRule;
    private final UnifyBaseSetEnum baseSetEnum;
    private final UnifyChangeSetEnum changeSetEnum;

    UnifyRuleCalEntryEnum(String type, String baseSet, String fieldChangeSetInRule, UnifyBaseSetEnum baseSetEnum,
                          UnifyChangeSetEnum changeSetEnum) {
        this.type = type;
        this.baseSet = baseSet;
        this.fieldChangeSetInRule = fieldChangeSetInRule;
        this.baseSetEnum = baseSetEnum;
        this.changeSetEnum = changeSetEnum;
    }

    public String getType() {
        return type;
    }

    public String getCalCulDes() {
        return CAL_CUL_DES;
    }

    public String getBaseSet() {
        return baseSet;
    }

    public String getFieldChangeSetInRule() {
        return fieldChangeSetInRule;
    }

    public String getAttPolicy() {
        return ATT_POLICY;
    }

    public UnifyBaseSetEnum getBaseSetEnum() {
        return baseSetEnum;
    }

    public UnifyChangeSetEnum getChangeSetEnum() {
        return changeSetEnum;
    }
}
