/*
 * Exercises CircleConfigVo validation and data loading. valid() builds a config that checkParam
 * accepts, and assertRejected changes one setting on a fresh copy and expects a KDBizException
 * whose message contains the given text. The second test stores a person's attendance periods and
 * a cycle date set. It then checks that the period unit loads only periods from the begin date up
 * to the end date, sorted by start, and that setCycDateByQuery loads the set by its id or leaves
 * null.
 */
package kd.wtc.wtbs.business.model;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.function.Consumer;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.cirenum.CircleTypeEnum;
import kd.wtc.wtbs.business.cirenum.CircleUnitEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class CircleConfigVoTest {

    /**
     * Converts a calendar day through WTCDateUtils so that expected dates compare equal with the
     * ones the vo builds.
     */
    private static Date d(int y, int m, int day) {
        return WTCDateUtils.toDate(LocalDate.of(y, m, day));
    }

    /**
     * Baseline config with a begin date, count 3, values 1 and 2, type A and month unit.
     */
    private static CircleConfigVo valid() {
        CircleConfigVo vo = new CircleConfigVo();
        vo.setBeginDate(d(2025, 1, 1));
        vo.setCount(3);
        vo.setCirValue(Arrays.asList(1, 2));
        vo.setCircleType(CircleTypeEnum.CIRCLE_TYPE_A);
        vo.setCircleUnit(CircleUnitEnum.CIRCLE_UNIT_MONTH);
        return vo;
    }

    /**
     * Each case starts from valid(), so only the change under test can cause the rejection.
     * Assert.fail throws AssertionError, which this catch does not take, so a config that is
     * wrongly accepted fails the test.
     */
    private static void assertRejected(String text, Consumer<CircleConfigVo> change) {
        CircleConfigVo vo = valid();
        change.accept(vo);
        try {
            vo.checkParam();
            Assert.fail(text);
        } catch (KDBizException e) {
            Assert.assertTrue(e.getMessage(), e.getMessage().contains(text));
        }
    }

    @Test
    public void p5CheckParamRejectsBadSettings() {
        valid().checkParam();
        assertRejected("开始日期", vo -> vo.setBeginDate(null));
        assertRejected("循环次数", vo -> vo.setCount(null));
        assertRejected("循环值", vo -> vo.setCirValue(Collections.emptyList()));
        // An appointed day of 29 in the month unit is rejected, while -1 is accepted at the end of
        // this test.
        assertRejected("指定到月", vo -> {
            vo.setAppointDate(true);
            vo.setMonthDate(29);
        });
        // In the week unit an appointed weekday of 8 is rejected.
        assertRejected("指定到周", vo -> {
            vo.setAppointDate(true);
            vo.setCircleUnit(CircleUnitEnum.CIRCLE_UNIT_WEEK);
            vo.setWeekDate(8);
        });
        // In the year unit, setting only month 2 is rejected under the appointed-year message.
        assertRejected("指定到年", vo -> {
            vo.setAppointDate(true);
            vo.setCircleUnit(CircleUnitEnum.CIRCLE_UNIT_YEAR);
            vo.setMonth(2);
        });
        // Type B with no interval set is rejected with the interval-value message.
        assertRejected("间隔值", vo -> vo.setCircleType(CircleTypeEnum.CIRCLE_TYPE_B));
        // Type D with an interval cannot be combined with the period unit.
        assertRejected("无法配置考勤期间", vo -> {
            vo.setCircleType(CircleTypeEnum.CIRCLE_TYPE_D);
            vo.setInterval(Collections.singletonList(1));
            vo.setCircleUnit(CircleUnitEnum.CIRCLE_UNIT_PERIOD);
        });
        // The period unit with no person set finds no periods and is rejected.
        assertRejected("未找到人员的考勤期间", vo -> vo.setCircleUnit(CircleUnitEnum.CIRCLE_UNIT_PERIOD));
        // last day of the month (-1) is a valid appointed day
        CircleConfigVo last = valid();
        last.setAppointDate(true);
        last.setMonthDate(-1);
        last.checkParam();
    }

    @Test
    public void p5PeriodUnitLoadsThePersonsPeriodsAndFixedDateIsRead() {
        RequestContext.get().setCurrUserId(1L);
        HRBaseServiceHelper pp = new HRBaseServiceHelper("wtp_perattperiod");
        long person = 77L;
        // Four monthly periods are stored out of order, each running from the first of its month
        // to its last day.
        int[][] months = {{2025, 3}, {2025, 1}, {2025, 2}, {2024, 6}};
        for (int[] ym : months) {
            LocalDate start = LocalDate.of(ym[0], ym[1], 1);
            DynamicObject row = pp.generateEmptyDynamicObject();
            row.set("attperson", person);
            row.set("attfileid", 500L);
            row.set("startdate", WTCDateUtils.toDate(start));
            row.set("enddate", WTCDateUtils.toDate(start.plusMonths(1).minusDays(1)));
            pp.saveOne(row);
        }
        CircleConfigVo vo = valid();
        vo.setCircleUnit(CircleUnitEnum.CIRCLE_UNIT_PERIOD);
        // The begin date from valid() drops the 2024 period and this end date, inside the second
        // 2025 month, drops the third. That leaves two, returned in start order.
        vo.setEndDate(d(2025, 2, 10));
        vo.setAttPeronId(person);
        Assert.assertEquals(2, vo.getPerAttPeriods().size());
        Assert.assertEquals(d(2025, 1, 1), vo.getPerAttPeriods().get(0).getPerAttBeginDate());
        Assert.assertEquals(d(2025, 2, 1), vo.getPerAttPeriods().get(1).getPerAttBeginDate());
        vo.checkParam();
        // no end date: up to the latest period
        CircleConfigVo open = valid();
        open.setCircleUnit(CircleUnitEnum.CIRCLE_UNIT_PERIOD);
        open.setAttPeronId(person);
        // The three 2025 periods remain; only the begin date limits them.
        Assert.assertEquals(3, open.getPerAttPeriods().size());

        HRBaseServiceHelper cyc = new HRBaseServiceHelper("wtbd_cycdateset");
        DynamicObject set = cyc.generateEmptyDynamicObject();
        set.set("number", "CYC-1");
        // The set's id is read from the saved object's primary key and used as the begin date id.
        long setId = (Long) ((DynamicObject) cyc.saveOne(set)).getPkValue();
        vo.setBeginDateId(setId);
        vo.setCycDateByQuery();
        Assert.assertEquals("CYC-1", vo.getCycDate().getString("number"));
        CircleConfigVo none = valid();
        // No begin date id is set, so nothing is loaded and the cycle date stays null.
        none.setCycDateByQuery();
        Assert.assertNull(none.getCycDate());
    }
}
