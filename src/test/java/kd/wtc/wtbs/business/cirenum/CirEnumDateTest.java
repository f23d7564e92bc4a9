/*
 * Checks the static helpers of the cycle enums: ChangeDayEnum and ChangeMonthEnum move a date by a
 * count in a unit, AssignTypeEnum picks a calendar and AssignUnitEnum formats one, and lookups go
 * by key or code. An unsupported unit, an unknown code or an unresolved tie throws KDBizException,
 * whose message is matched by substring.
 */
package kd.wtc.wtbs.business.cirenum;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class CirEnumDateTest {

    /**
     * Builds each date through WTCDateUtils.toDate so expected and actual values share one
     * conversion.
     */
    private static Date d(int y, int m, int day) {
        return WTCDateUtils.toDate(LocalDate.of(y, m, day));
    }

    @Test
    public void p5ChangeDayAndMonthShiftTheDate() {
        // CHANGE_DAY_A with unit A and 10 moves 15 Jan back ten days to 5 Jan; CHANGE_DAY_B with
        // unit C and 2 moves it forward two months to 15 Mar.
        Assert.assertEquals(d(2025, 1, 5), ChangeDayEnum.getChangeDate(ChangeDayEnum.CHANGE_DAY_A, d(2025, 1, 15), "A", 10));
        Assert.assertEquals(d(2025, 3, 15), ChangeDayEnum.getChangeDate(ChangeDayEnum.CHANGE_DAY_B, d(2025, 1, 15), "C", 2));
        try {
            ChangeDayEnum.getChangeDate(ChangeDayEnum.CHANGE_DAY_B, d(2025, 1, 15), "B", 1);
            Assert.fail("week unit");
        } catch (KDBizException e) {
            Assert.assertTrue(e.getMessage().contains("单位"));
        }
        Date jan10 = d(2025, 1, 10);
        // From 10 Jan: A with 5 gives 5 Dec of the year before, B with -1 gives 31 Jan, C with -1
        // gives 28 Feb, since 2025 is not a leap year.
        Assert.assertEquals(d(2024, 12, 5), ChangeMonthEnum.getChangeDate(ChangeMonthEnum.CHANGE_MONTH_A, jan10, "A", 5));
        Assert.assertEquals(d(2025, 1, 31), ChangeMonthEnum.getChangeDate(ChangeMonthEnum.CHANGE_MONTH_B, jan10, "A", -1));
        Assert.assertEquals(d(2025, 2, 28), ChangeMonthEnum.getChangeDate(ChangeMonthEnum.CHANGE_MONTH_C, jan10, "A", -1));
        // nearest month: early in the month the month before, late the month after, the middle by the tie rule
        Assert.assertEquals(d(2024, 12, 3), ChangeMonthEnum.getChangeDate(ChangeMonthEnum.CHANGE_MONTH_D, jan10, "A", 3));
        Assert.assertEquals(d(2025, 2, 3), ChangeMonthEnum.getChangeDate(ChangeMonthEnum.CHANGE_MONTH_D, d(2025, 1, 25), "A", 3));
        // 16 Jan counts as a tie: rule A takes the month before, rule B the month after, and X
        // throws.
        Assert.assertEquals(d(2024, 12, 3), ChangeMonthEnum.getChangeDate(ChangeMonthEnum.CHANGE_MONTH_D, d(2025, 1, 16), "A", 3));
        Assert.assertEquals(d(2025, 2, 3), ChangeMonthEnum.getChangeDate(ChangeMonthEnum.CHANGE_MONTH_D, d(2025, 1, 16), "B", 3));
        try {
            ChangeMonthEnum.getChangeDate(ChangeMonthEnum.CHANGE_MONTH_D, d(2025, 1, 16), "X", 3);
            Assert.fail("tie without a rule");
        } catch (KDBizException e) {
            Assert.assertTrue(e.getMessage().contains("距离一致"));
        }
    }

    @Test
    public void p5AssignDateByUnitAndType() {
        Calendar begin = Calendar.getInstance();
        begin.setTime(d(2025, 8, 20));
        Calendar end = Calendar.getInstance();
        end.setTime(d(2025, 10, 2));
        // Type B returns the very end Calendar instance passed in, not a copy.
        Assert.assertSame(end, AssignTypeEnum.getDateByType(AssignTypeEnum.getByNameCode("B"), begin, end));
        Assert.assertEquals("2025", AssignUnitEnum.getAssignDate(begin, AssignUnitEnum.getByNameCode("A")));
        // From 20 Aug the quarter unit gives the third quarter of 2025, the month unit "2025-08"
        // and the day unit a full date.
        Assert.assertEquals("2025-第3季度", AssignUnitEnum.getAssignDate(begin, AssignUnitEnum.ASSIGN_ASSIGN_B));
        Assert.assertEquals("2025-08", AssignUnitEnum.getAssignDate(begin, AssignUnitEnum.ASSIGN_ASSIGN_C));
        Assert.assertEquals("2025-10-02", AssignUnitEnum.getAssignDate(end, AssignUnitEnum.ASSIGN_ASSIGN_D));
        // Key -1 maps to the last-day entry.
        Assert.assertEquals(WeekLoopDayEnum.WEEK_LOOP_DAY_LAST, WeekLoopDayEnum.getByKey(-1));
        try {
            CircleUnitEnum.getByNameCode("Z");
            Assert.fail("unknown unit");
        } catch (KDBizException e) {
            Assert.assertTrue(e.getMessage().contains("循环单位"));
        }
    }
}
