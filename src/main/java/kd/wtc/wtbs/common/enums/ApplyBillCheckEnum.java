/*
 * Bundles, for each bill kind, the field names a check reads from the bill and the base-setting
 * and change-setting enums that apply to it. The vacation constants use entry-prefixed row fields,
 * while the business-trip ones use plain field names, and all four use attfile for the file.
 * VACATION and VACATIONFORM hold identical values, as do BUSTRIP and BUSTRIPFORM, so each pair
 * differs only as constants.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 休假/出差单据（分录行与表单）上参与校验的字段，及其基础设置、变更设置。
 */
public enum ApplyBillCheckEnum {

    /**
     * VACATION links to the VACATION settings, so its required-input list holds only
     * isreasonrequired and its changeable-type field is vacationtype.
     */
    VACATION("attfile", "entrystartdate", "entryenddate", "entryvacationtype", "entrystartmethod",
            "entryendmethod", "entryowndate", ApplyBillBaseSetEnum.VACATION, ApplyBillChangeSetEnum.VACATION),
    VACATIONFORM("attfile", "entrystartdate", "entryenddate", "entryvacationtype", "entrystartmethod",
            "entryendmethod", "entryowndate", ApplyBillBaseSetEnum.VACATION, ApplyBillChangeSetEnum.VACATION),
    /**
     * Linking BUSTRIP to the BUSTRIP base and change settings gives a trip check three
     * required-input switches and traveltype as the changeable-type field.
     */
    BUSTRIP("attfile", "startdate", "enddate", "busitriptype", "startmethod", "endmethod", "owndate",
            ApplyBillBaseSetEnum.BUSTRIP, ApplyBillChangeSetEnum.BUSTRIP),
    BUSTRIPFORM("attfile", "startdate", "enddate", "busitriptype", "startmethod", "endmethod", "owndate",
            ApplyBillBaseSetEnum.BUSTRIP, ApplyBillChangeSetEnum.BUSTRIP);

    private final String attfile;
    private final String startDate;
    private final String endDate;
    private final String type;
    private final String startMethod;
    private final String endMethod;
    private final String owndate;
    /**
     * Each check constant carries its settings enums, so callers reach the base and change fields
     * through getApplyBillBaseSetEnum and getApplyBillChangeSetEnum without a separate lookup.
     */
    private final ApplyBillBaseSetEnum applyBillBaseSetEnum;
    private final ApplyBillChangeSetEnum applyBillChangeSetEnum;

    ApplyBillCheckEnum(String attfile, String startDate, String endDate, String type, String startMethod,
                       String endMethod, String owndate, ApplyBillBaseSetEnum applyBillBaseSetEnum,
                       ApplyBillChangeSetEnum applyBillChangeSetEnum) {
        this.attfile = attfile;
        this.startDate = startDate;
        this.endDate = endDate;
        this.type = type;
        this.startMethod = startMethod;
        this.endMethod = endMethod;
        this.owndate = owndate;
        this.applyBillBaseSetEnum = applyBillBaseSetEnum;
        this.applyBillChangeSetEnum = applyBillChangeSetEnum;
    }

    public String getAttfile() {
        return attfile;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getType() {
        return type;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public String getOwndate() {
        return owndate;
    }

    public ApplyBillBaseSetEnum getApplyBillBaseSetEnum() {
        return applyBillBaseSetEnum;
    }

    public ApplyBillChangeSetEnum getApplyBillChangeSetEnum() {
        return applyBillChangeSetEnum;
    }
}
