/*
 * Enum mapping a code string to a whole-day offset, used to move a seconds value forward by that
 * many days.
 */
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {

    TODAY("0", 0),
    NEXTDAY("1", 1);

    public final String code;

    private final int dayOffset;

    RefDateType(String code, int dayOffset) {
        this.code = code;
        this.dayOffset = dayOffset;
    }

    /**
     * Returns null for a null or unknown code, so callers must check the result before using it.
     */
    public static RefDateType from(String code) {
        for (RefDateType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Adds 86400 seconds per day of offset. For NEXTDAY, 3600 becomes 90000, while TODAY returns
     * the value unchanged.
     */
    public int getAdjustSecond(int seconds) {
        return seconds + dayOffset * 86400;
    }
}
