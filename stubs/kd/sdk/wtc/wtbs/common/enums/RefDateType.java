// Stand-in for the platform class kd.sdk.wtc.wtbs.common.enums.RefDateType: which day a shift time refers to (the duty day or the next day), as handed to plugins.
package kd.sdk.wtc.wtbs.common.enums;

public enum RefDateType {

    TODAY("0"),
    NEXTDAY("1");

    private final String code;

    RefDateType(String code) {
        this.code = code;
    }

    public static RefDateType of(String code) {
        for (RefDateType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
