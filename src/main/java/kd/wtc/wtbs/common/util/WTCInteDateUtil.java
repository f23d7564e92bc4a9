/*
 * Formats dates with fixed patterns in the JVM default time zone, which serves here as both the
 * system zone and the user zone. getSysTimeZone wraps that zone in SysTimeZone. The two format
 * methods differ only in pattern, date only or date with time, and both return an empty string for
 * a null date.
 */
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 国际化日期：系统时区与用户的日期格式。用户时区与系统时区相同。
 */
public final class WTCInteDateUtil {

    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";
    private static final String USER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private WTCInteDateUtil() {
    }

    public static SysTimeZone getSysTimeZone() {
        // Reads the default zone on every call, so a change to it takes effect in later calls.
        return new SysTimeZone(TimeZone.getDefault());
    }

    public static String getUserDateFormat() {
        return USER_DATE_FORMAT;
    }

    /** 按系统时区、用户日期格式格式化。 */
    public static String formatDateBySysTzAndUserFmt(Date date) {
        return format(date, USER_DATE_FORMAT, getSysTimeZone().getTimeZone());
    }

    /** 按用户时区、用户日期时间格式格式化。 */
    public static String formatByUserTzAndFmt(Date date) {
        return format(date, USER_DATE_TIME_FORMAT, TimeZone.getDefault());
    }

    private static String format(Date date, String pattern, TimeZone timeZone) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is built per call because that class is not thread-safe and must
        // not be shared across threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /** 系统时区。 */
    public static class SysTimeZone {
        private final TimeZone timeZone;

        public SysTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }
    }
}
