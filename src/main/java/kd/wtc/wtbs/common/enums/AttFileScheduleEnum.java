/*
 * Describes each schedule on an attendance file by its key, its schedule entity and the timeHis
 * flag. getAttFileScheduleEnumByKey finds the constant for a given key.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 考勤档案的方案排班：key 是排班实体中指向方案的字段，pageId 是排班实体。
 * 考勤方式与考勤卡随档案版本有效（timeHis，按 bsed/bsled），其余方案按开始/结束日期排班。
 * 排班实体名为本模块自定。
 */
public enum AttFileScheduleEnum {

    MODE("mode", "wtp_attfilemode", true),
    CARD("card", "wtp_attfilecard", true),
    OTPLAN("otplan", "wtp_attfileotplan", false),
    TPPLAN("tpplan", "wtp_attfiletpplan", false),
    VAPLAN("vaplan", "wtp_attfilevaplan", false);

    private final String key;
    private final String pageId;
    private final boolean timeHis;

    AttFileScheduleEnum(String key, String pageId, boolean timeHis) {
        this.key = key;
        this.pageId = pageId;
        this.timeHis = timeHis;
    }

    public String getKey() {
        return key;
    }

    public String getPageId() {
        return pageId;
    }

    public boolean isTimeHis() {
        return timeHis;
    }

    /**
     * Linear match on key; a null or unknown key yields null. The three plan keys match the keys
     * of AttFilePlanEnum, so "otplan" resolves here to OTPLAN and there to wtp_otplan.
     */
    public static AttFileScheduleEnum getAttFileScheduleEnumByKey(String key) {
        for (AttFileScheduleEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
