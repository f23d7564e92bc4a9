/*
 * Date arithmetic and comparison on java.util.Calendar in the default time zone, with a null date
 * always rejected by IllegalArgumentException. The three add methods share one private add, which
 * works on a fresh Calendar and returns a new Date, so the argument is left unchanged. truncate
 * clears the fields below the chosen one, and the two truncated comparisons apply it to both dates
 * before comparing them.
 */
package kd.wtc.wtbs.common.util.third.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具（commons-lang 风格）：空日期时抛出 IllegalArgumentException。
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Calendar.add carries overflow into larger fields and clamps the day of month, so adding 1
     * month to January 31 gives the last day of February.
     */
    private static Date add(Date date, int calendarField, int amount) {
        if (date == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(calendarField, amount);
        return cal.getTime();
    }

    public static Date addDays(Date date, int amount) {
        return add(date, Calendar.DAY_OF_MONTH, amount);
    }

    public static Date addMonths(Date date, int amount) {
        return add(date, Calendar.MONTH, amount);
    }

    public static Date addSeconds(Date date, int amount) {
        return add(date, Calendar.SECOND, amount);
    }

    /**
     * Era, year and day of year are compared, so the time of day plays no part: 00:10 and 23:50 on
     * one calendar day give true.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /** 截断到指定字段（YEAR、MONTH、DATE、HOUR_OF_DAY、MINUTE、SECOND），更小的字段清零。 */
    public static Date truncate(Date date, int field) {
        if (date == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.MILLISECOND, 0);
        // Fields are cleared from the smallest upward, and the method returns as soon as the
        // requested field is reached; for 14:35:20.500, SECOND gives 14:35:20.000 and HOUR_OF_DAY
        // gives 14:00:00.000.
        if (field == Calendar.SECOND) {
            return cal.getTime();
        }
        cal.set(Calendar.SECOND, 0);
        if (field == Calendar.MINUTE) {
            return cal.getTime();
        }
        cal.set(Calendar.MINUTE, 0);
        if (field == Calendar.HOUR_OF_DAY || field == Calendar.HOUR) {
            return cal.getTime();
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        if (field == Calendar.DATE || field == Calendar.DAY_OF_YEAR) {
            return cal.getTime();
        }
        // The day of month is reset before the MONTH and YEAR checks, so both return the first day
        // at midnight; YEAR also sets the month to January.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if (field == Calendar.MONTH) {
            return cal.getTime();
        }
        if (field == Calendar.YEAR) {
            cal.set(Calendar.MONTH, Calendar.JANUARY);
            return cal.getTime();
        }
        throw new IllegalArgumentException("The field " + field + " is not supported");
    }

    /**
     * Both dates go through truncate with the same field, so a null date or an unsupported field
     * throws IllegalArgumentException.
     */
    public static int truncatedCompareTo(Date date1, Date date2, int field) {
        return truncate(date1, field).compareTo(truncate(date2, field));
    }

    public static boolean truncatedEquals(Date date1, Date date2, int field) {
        return truncatedCompareTo(date1, date2, field) == 0;
    }
}
