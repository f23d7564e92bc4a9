/*
 * Static date helpers that work in the JVM default zone: conversions between Date and java.time
 * types, string formatting and parsing, day and period bounds, calendar arithmetic, and range,
 * overlap and duration checks. Period starts are built from dayStart and period ends finish in
 * dayEnd, so both agree on what a day is. Methods with a null check return null or false for a
 * null date. add, getDay, monthBetween, daysBetween, the period bounds and the overlap checks have
 * no such check and throw NullPointerException.
 */
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * 日期工具：按系统时区计算。日末为当天 23:59:59，周从周一开始。
 */
public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    /**
     * Read on each call, so changing the JVM default zone changes every conversion and day
     * boundary below.
     */
    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    /**
     * A fresh Calendar in the default zone and locale; setTime throws NullPointerException for a
     * null date.
     */
    private static Calendar calendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private static Calendar dayStart(Date date) {
        Calendar cal = calendar(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Mutates and then reads the caller's Calendar. Milliseconds are set to 0, so 23:59:59.500 on
     * the same day counts as after this end.
     */
    private static Date dayEnd(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    // ---------------- conversion ----------------

    public static Date toDate(LocalDate localDate) {
        // atStartOfDay picks the first valid instant of the day, so a day whose midnight falls in
        // a DST gap still maps to a time on that day.
        return localDate == null ? null : Date.from(localDate.atStartOfDay(zone()).toInstant());
    }

    public static Date toDate(LocalDateTime localDateTime) {
        return localDateTime == null ? null : Date.from(localDateTime.atZone(zone()).toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        // Goes through the epoch millis, so java.sql.Date and other subclasses convert the same
        // way as a plain Date.
        return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(zone()).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(zone()).toLocalDateTime();
    }

    public static String date2Str(Date date, String pattern) {
        // A new SimpleDateFormat per call, because the class keeps mutable parse state and a
        // shared instance is not thread-safe.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String format(LocalDate localDate) {
        return localDate == null ? null : localDate.toString();
    }

    public static Date str2Date(String str, String pattern) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        try {
            // DateFormat.parse need not consume the whole string, so trailing text after a
            // matching prefix is ignored; text that does not match from the start returns null.
            return new SimpleDateFormat(pattern).parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String str, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(str);
    }

    /** 按格式截断：先格式化再解析。 */
    public static Date date2date(Date date, String pattern) {
        // Fields left out of the pattern are reset: with yyyy-MM-dd HH, a time of 14:37:12 becomes
        // 14:00:00 on the same day.
        return date == null ? null : str2Date(date2Str(date, pattern), pattern);
    }

    // ---------------- day bounds ----------------

    public static Date getDayStart(Date date) {
        return date == null ? null : dayStart(date).getTime();
    }

    /**
     * This method, getZeroDate and both getDayBegin forms delegate to getDayStart; the form
     * without an argument uses the current moment.
     */
    public static Date getDayStartTime(Date date) {
        return getDayStart(date);
    }

    public static Date getZeroDate(Date date) {
        return getDayStart(date);
    }

    public static Date getDayBegin() {
        return getDayStart(new Date());
    }

    public static Date getDayBegin(Date date) {
        return getDayStart(date);
    }

    public static Date getDayEnd(Date date) {
        return date == null ? null : dayEnd(calendar(date));
    }

    public static Date getDayEndTime(Date date) {
        return getDayEnd(date);
    }

    public static Date getDayLastDate(Date date) {
        return getDayEnd(date);
    }

    /** 当天零点加上秒数。 */
    public static Date getDate(Date date, int seconds) {
        if (date == null) {
            return null;
        }
        // Seconds count from midnight, not from the given time, and overflow rolls into other
        // days: 90000 seconds gives 01:00 on the next day, and a negative value lands on the
        // previous day.
        Calendar cal = dayStart(date);
        cal.add(Calendar.SECOND, seconds);
        return cal.getTime();
    }

    public static int getDay(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    public static Integer getNowYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getNowMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** 最大结束日期 2999-12-31。 */
    public static Date getMaxEndDate() {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field, including the time of day and milliseconds, so the result is
        // midnight rather than carrying the current clock time.
        cal.clear();
        cal.set(2999, Calendar.DECEMBER, 31);
        return cal.getTime();
    }

    /** 最小日期 1900-01-01。 */
    public static Date getMinEndDate() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(1900, Calendar.JANUARY, 1);
        return cal.getTime();
    }

    // ---------------- arithmetic ----------------

    public static Date add(Date date, int calendarField, int amount) {
        Calendar cal = calendar(date);
        cal.add(calendarField, amount);
        return cal.getTime();
    }

    public static Date addDays(Date date, int days) {
        return date == null ? null : add(date, Calendar.DATE, days);
    }

    public static Date getCustomDate(Date date, int days) {
        return addDays(date, days);
    }

    public static Date getCustomMouth(Date date, int months) {
        // Calendar.add clamps the day, so the 31st plus one month lands on the last day of a
        // 30-day month.
        return date == null ? null : add(date, Calendar.MONTH, months);
    }

    public static Date getBeforeDate(Date date) {
        return addDays(date, -1);
    }

    public static Date getNextDate(Date date) {
        return addDays(date, 1);
    }

    /** 两个日期相差的天数（按日期，不计时间）。 */
    public static int daysBetween(Date start, Date end) {
        // Compares calendar dates only: 23:00 on one day to 01:00 on the next gives 1, and an end
        // before the start gives a negative count.
        return (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
    }

    /** 两个日期相差的自然月数。 */
    public static int monthBetween(Date start, Date end) {
        Calendar s = calendar(start);
        Calendar e = calendar(end);
        // The day of month is ignored. From month index 10 of one year to index 1 of the next
        // gives 12 + 1 - 10 = 3.
        return (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - s.get(Calendar.MONTH);
    }

    // ---------------- calendar periods ----------------

    public static Date getBeginDayOfWeek(Date date) {
        Calendar cal = dayStart(date);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so MONDAY - dow steps back to Monday:
        // Wednesday (4) gives -2. Sunday would give +1, so it is mapped to -6 to stay in the week
        // that ends on that Sunday. The locale's first day of week is not used.
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        int offset = dow == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dow;
        cal.add(Calendar.DATE, offset);
        return cal.getTime();
    }

    public static Date getEndDayOfWeek(Date date) {
        Calendar cal = calendar(getBeginDayOfWeek(date));
        cal.add(Calendar.DATE, 6);
        return dayEnd(cal);
    }

    public static Date getBeginDayOfMonth(Date date) {
        Calendar cal = dayStart(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    public static Date getEndDayOfMonth(Date date) {
        Calendar cal = calendar(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dayEnd(cal);
    }

    public static Date getStartDayOfQuarter(Date date) {
        Calendar cal = dayStart(date);
        // The day is set to 1 before the month changes; otherwise a 31st moved into a 30-day
        // quarter-start month such as April would roll over into the next month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Integer division maps the zero-based month to its quarter's first month: August (7)
        // gives 7 / 3 * 3 = 6, which is July.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
        return cal.getTime();
    }

    public static Date getEndDayOfQuarter(Date date) {
        Calendar cal = calendar(getStartDayOfQuarter(date));
        cal.add(Calendar.MONTH, 2);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dayEnd(cal);
    }

    public static Date getBeginDayOfYear(Date date) {
        Calendar cal = dayStart(date);
        cal.set(Calendar.DAY_OF_YEAR, 1);
        return cal.getTime();
    }

    public static Date getEndDayOfYear(Date date) {
        Calendar cal = calendar(date);
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 31);
        return dayEnd(cal);
    }

    // ---------------- comparison ----------------

    /** date 在 [start, end] 内（含两端）；边界为空时不限。 */
    public static boolean betweenDay(Date date, Date start, Date end) {
        if (date == null) {
            return false;
        }
        // Compares full timestamps despite the name, with both ends inclusive. A null bound leaves
        // that side open, while a null date is never inside.
        return (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    /** date 在 [start, end] 内（含两端）。 */
    public static boolean betweenTimeEquals(Date date, Date start, Date end) {
        return betweenDay(date, start, end);
    }

    /** date 在 [start, end] 内（含两端）。 */
    public static boolean betweenDate(LocalDate date, LocalDate start, LocalDate end) {
        if (date == null) {
            return false;
        }
        return (start == null || !date.isBefore(start)) && (end == null || !date.isAfter(end));
    }

    /** 是否同一天。 */
    public static boolean compareDateWithDayTime(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        return toLocalDate(date1).equals(toLocalDate(date2));
    }

    /** 左闭右开区间 [start1, end1) 与 [start2, end2) 是否相交。 */
    public static boolean hasIntersectionLCRO(Date start1, Date end1, Date start2, Date end2) {
        if (start1 == null || end1 == null || start2 == null || end2 == null) {
            return false;
        }
        return start1.before(end2) && start2.before(end1);
    }

    /** 闭区间是否重叠（端点相等也算重叠）。 */
    public static boolean isOverlapping(Date start1, Date end1, Date start2, Date end2) {
        return !start1.after(end2) && !start2.after(end1);
    }

    /** 区间是否重叠（端点仅相接不算重叠）。 */
    public static boolean isOverlappingNotEquals(Date start1, Date end1, Date start2, Date end2) {
        return start1.before(end2) && start2.before(end1);
    }

    /** 两个时间段交集的秒数。 */
    public static long getDateInsectionTimes(Date start1, Date end1, Date start2, Date end2) {
        if (start1 == null || end1 == null || start2 == null || end2 == null) {
            return 0L;
        }
        // The overlap runs from the later start to the earlier end, so [08:00, 12:00] and [10:00,
        // 14:00] give 7200. Disjoint or touching ranges give 0, and leftover milliseconds are
        // truncated, so 1500 ms counts as 1 second.
        long start = Math.max(start1.getTime(), start2.getTime());
        long end = Math.min(end1.getTime(), end2.getTime());
        return end > start ? (end - start) / 1000L : 0L;
    }

    /** 两个日期段（含两端）的交集，无交集时为空列表。 */
    public static List<Tuples.Tuple2<LocalDate, LocalDate>> getTimeCross(Tuples.Tuple2<LocalDate, LocalDate> range1,
                                                                        Tuples.Tuple2<LocalDate, LocalDate> range2) {
        // Takes the later start and the earlier end, each inclusive; when they are equal the
        // result is a one-day overlap whose start equals its end.
        LocalDate start = range1.item1.isAfter(range2.item1) ? range1.item1 : range2.item1;
        LocalDate end = range1.item2.isBefore(range2.item2) ? range1.item2 : range2.item2;
        if (start.isAfter(end)) {
            // The empty case returns an immutable list while the overlap case returns a mutable
            // ArrayList, so callers cannot add to the result in every case.
            return Collections.emptyList();
        }
        List<Tuples.Tuple2<LocalDate, LocalDate>> result = new ArrayList<>(1);
        result.add(new Tuples.Tuple2<>(start, end));
        return result;
    }

    // ---------------- ranges ----------------

    /** 从开始日期到结束日期（含）的每一天零点。 */
    public static List<Date> getDateRange(Date start, Date end) {
        List<Date> result = new ArrayList<>();
        if (start == null || end == null) {
            return result;
        }
        LocalDate endDay = toLocalDate(end);
        // Time of day is dropped from both ends and each element is midnight of its day; a start
        // after the end gives an empty list.
        for (LocalDate day = toLocalDate(start); !day.isAfter(endDay); day = day.plusDays(1)) {
            result.add(toDate(day));
        }
        return result;
    }

    public static LinkedHashSet<LocalDate> getLocalDateRange(Date start, Date end) {
        LinkedHashSet<LocalDate> result = new LinkedHashSet<>();
        if (start == null || end == null) {
            return result;
        }
        LocalDate endDay = toLocalDate(end);
        for (LocalDate day = toLocalDate(start); !day.isAfter(endDay); day = day.plusDays(1)) {
            result.add(day);
        }
        return result;
    }

    /** 最大的日期，忽略空值。 */
    public static Date getMaxDate(Date... dates) {
        Date max = null;
        for (Date date : dates) {
            // Nulls are skipped. With no non-null argument the result is null, and among equal
            // dates the first one is kept.
            if (date != null && (max == null || date.after(max))) {
                max = date;
            }
        }
        return max;
    }

    /** 最小的日期，忽略空值。 */
    public static Date getMinDate(Date... dates) {
        Date min = null;
        for (Date date : dates) {
            if (date != null && (min == null || date.before(min))) {
                min = date;
            }
        }
        return min;
    }

    /** 秒数转为时间文本："h:m" 为 HH:mm，"hh" 为整小时数，"hhmm" 为小时加分钟。 */
    public static String secondToTime(int seconds, String pattern) {
        // Leftover seconds are dropped: 5430 gives 1 hour 30 minutes, so h:m yields 01:30. Hours
        // are not wrapped at 24, so 90000 gives 25:00.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        if ("h:m".equals(pattern)) {
            return String.format("%02d:%02d", hours, minutes);
        }
        if ("hh".equals(pattern)) {
            return ResManager.loadKDString("{0}小时", "WTCDateUtils_0", "wtc-wtbs-common", hours);
        }
        return ResManager.loadKDString("{0}小时{1}分钟", "WTCDateUtils_1", "wtc-wtbs-common", hours, minutes);
    }
}
