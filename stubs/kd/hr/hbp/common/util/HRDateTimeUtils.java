// Stand-in for the platform class kd.hr.hbp.common.util.HRDateTimeUtils: date arithmetic, formatting and parsing.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HRDateTimeUtils {

    public static Date addDay(Date date, long days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMinute(Date date, long minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    public static Date addSecond(Date date, long seconds) {
        return add(date, Calendar.SECOND, seconds);
    }

    private static Date add(Date date, int field, long amount) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, (int) amount);
        return calendar.getTime();
    }

    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** Difference end - start in the unit given: "y", "M", "d", "h", "m", "s". Days count calendar days. */
    public static long dateDiff(String unit, Date start, Date end) {
        if ("y".equals(unit) || "M".equals(unit)) {
            Calendar s = Calendar.getInstance();
            s.setTime(start);
            Calendar e = Calendar.getInstance();
            e.setTime(end);
            long months = (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12L + e.get(Calendar.MONTH) - s.get(Calendar.MONTH);
            return "y".equals(unit) ? months / 12 : months;
        }
        if ("d".equals(unit)) {
            return Math.round((dayStart(end).getTime() - dayStart(start).getTime()) / (double) TimeUnit.DAYS.toMillis(1));
        }
        long millis = end.getTime() - start.getTime();
        if ("h".equals(unit)) {
            return TimeUnit.MILLISECONDS.toHours(millis);
        }
        if ("m".equals(unit)) {
            return TimeUnit.MILLISECONDS.toMinutes(millis);
        }
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    private static Date dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
