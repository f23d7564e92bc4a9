/*
 * Gives the change-setting entity number for each bill kind; UnifyRuleCalEntryEnum links each
 * calculation entry to one of these constants.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

/**
 * 单据变更设置实体。
 */
public enum UnifyChangeSetEnum {

    OT("wtp_otchangeset"),
    TP("wtp_tpchangeset"),
    VA("wtp_vachangeset");

    private final String entityNumber;

    UnifyChangeSetEnum(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
