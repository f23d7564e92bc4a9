/*
 * Each date attribute carries a code and an id, and two static lookups scan the three constants to
 * map either one back.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 日期属性（wtbd_dateproperty）：工作日、休息日、节假日。code 为其编码，id 为预置数据的id（为本模块自定）。
 */
public enum DateAttribute {

    WORKDAY("1", 100001L),
    RESTDAY("2", 100002L),
    HOLIDAY("3", 100003L);

    private final String code;
    private final Long id;

    DateAttribute(String code, Long id) {
        this.code = code;
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public Long getId() {
        return id;
    }

    public static DateAttribute from(String code) {
        for (DateAttribute value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }

    public static DateAttribute fromById(long id) {
        for (DateAttribute value : values()) {
            // value.id is a Long that is unboxed for the comparison, so ids compare by number. An
            // unmatched id such as 0 returns null, as does a null or unknown code passed to from.
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }
}
