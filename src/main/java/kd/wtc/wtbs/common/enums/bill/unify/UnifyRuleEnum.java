/*
 * Gives each rule kind's entity number, the name of the entry that holds its calculation rows, and
 * the enum naming the fields inside those rows.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

/**
 * 单据规则实体及其运算项分录。
 */
public enum UnifyRuleEnum {

    OT("wtp_otrule", "entryentity", UnifyRuleCalEntryEnum.OT),
    TP("wtp_tprule", "entryentity", UnifyRuleCalEntryEnum.TP),
    VA("wtp_varule", "entryentity", UnifyRuleCalEntryEnum.VA);

    private final String entityNumber;
    /**
     * All three kinds use the same entry name "entryentity"; only the field names inside the entry
     * differ by kind.
     */
    private final String calEntry;
    private final UnifyRuleCalEntryEnum unifyRuleCalEntryEnum;

    UnifyRuleEnum(String entityNumber, String calEntry, UnifyRuleCalEntryEnum unifyRuleCalEntryEnum) {
        this.entityNumber = entityNumber;
        this.calEntry = calEntry;
        this.unifyRuleCalEntryEnum = unifyRuleCalEntryEnum;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getCalEntry() {
        return calEntry;
    }

    public UnifyRuleCalEntryEnum getUnifyRuleCalEntryEnum() {
        return unifyRuleCalEntryEnum;
    }
}
