/*
 * Both constants return the same change-setting field names and differ only in getType, which
 * names the type field inside the changeable-type entry: traveltype or vacationtype.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 出差/休假变更设置上的字段：是否可改时间、是否可改类型、改时间方式、可变更类型分录及其类型字段。
 */
public enum ApplyBillChangeSetEnum {

    BUSTRIP("traveltype"),
    VACATION("vacationtype");

    private final String type;

    ApplyBillChangeSetEnum(String type) {
        this.type = type;
    }

    public String getIschangetime() {
        return "ischangetime";
    }

    public String getIstypechange() {
        return "istypechange";
    }

    public String getBgtimetype() {
        return "bgtimetype";
    }

    public String getEntryentity() {
        return "entryentity";
    }

    public String getType() {
        return type;
    }
}
