/*
 * Binds each unified bill kind to its base-setting entity number. Every field-name getter returns
 * the same literal for OT, TP and VA, so getEntityNumber is the only value that differs between
 * constants.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

/**
 * 单据基础设置实体及其字段：日期范围条件、是否必须上传附件、提前/追溯/最大提前的控制、单位与数值。
 */
public enum UnifyBaseSetEnum {

    OT("wtp_otbaseset"),
    TP("wtp_tpbaseset"),
    VA("wtp_vabaseset");

    private final String entityNumber;

    UnifyBaseSetEnum(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    /**
     * Instance methods that return fixed strings, so a caller holding any constant reads the same
     * field names.
     */
    public String getDateRangeCondition() {
        return "daterangecondition";
    }

    public String getFieldNeedAttachmentFile() {
        return "isneedattachment";
    }

    /**
     * Advance, after and max-advance each use three fields: an on/off switch, a unit and a number.
     */
    public String getFieldAdvanceNeedInBaseSet() {
        return "isadvance";
    }

    public String getFieldAdvanceUnitInBaseSet() {
        return "advanceunit";
    }

    public String getFieldAdvanceNumberInBaseSet() {
        return "advancenum";
    }

    public String getFieldAfterNeedInBaseSet() {
        return "isafter";
    }

    public String getFieldAfterUnitInBaseSet() {
        return "afterunit";
    }

    public String getFieldAfterNumberInBaseSet() {
        return "afternum";
    }

    public String getFieldMaxAdvanceNeedInBaseSet() {
        return "ismaxadvance";
    }

    public String getFieldMaxAdvanceUnitInBaseSet() {
        return "maxadvanceunit";
    }

    public String getFieldMaxAdvanceNumberInBaseSet() {
        return "maxadvancenum";
    }
}
