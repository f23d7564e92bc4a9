// Stand-in for the platform class kd.bos.service.KDDateUtils: start/end days ("yyyy-MM-dd") of the week, month, quarter or year n periods from today.
package kd.bos.service;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Date;

public class KDDateUtils {

    public static String getTheWeekStart(int offset) {
        return LocalDate.now().plusWeeks(offset).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString();
    }

    public static String getTheWeekEnd(int offset) {
        return LocalDate.now().plusWeeks(offset).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).toString();
    }

    public static String getTheMonthStart(int offset) {
        return LocalDate.now().plusMonths(offset).withDayOfMonth(1).toString();
    }

    public static String getTheMonthEnd(int offset) {
        return LocalDate.now().plusMonths(offset).with(TemporalAdjusters.lastDayOfMonth()).toString();
    }

    public static String getTheQuarterStart(int offset) {
        LocalDate d = LocalDate.now().plusMonths(3L * offset);
        int firstMonth = (d.getMonthValue() - 1) / 3 * 3 + 1;
        return d.withMonth(firstMonth).withDayOfMonth(1).toString();
    }

    public static String getTheQuarterEnd(int offset) {
        LocalDate start = LocalDate.parse(getTheQuarterStart(offset));
        return start.plusMonths(3).minusDays(1).toString();
    }

    public static String getTheYearStart(int offset) {
        return LocalDate.now().plusYears(offset).withDayOfYear(1).toString();
    }

    public static String getTheYearEnd(int offset) {
        return LocalDate.now().plusYears(offset).with(TemporalAdjusters.lastDayOfYear()).toString();
    }

    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }
}
