/*
 * Checks how the punch window of a shift day is built from the take-card rule version valid on
 * that day, and which bad inputs raise errors. It then checks that ApplyUtil joins rosters, shifts
 * and those windows for each file. The seeded rule 4001 changes on 07-01, so identical 09:00–18:00
 * shifts get different windows on 06-28 and 07-01. Seeding runs once behind a static flag.
 */
package kd.wtc.wtbs.business.web.takecardrule;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.takecardrule.ShiftDateVo;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuples;

/**
 * R6: the punch window of each day from the take-card rule version valid that day.
 */
public class TakeCardRuleServiceTest {

    /**
     * Static because JUnit builds a new instance for each test; the rows use fixed ids.
     */
    private static boolean seeded;

    @Before
    public void seed() throws Exception {
        RequestContext.get().setCurrUserId(7601L);
        if (seeded) {
            return;
        }
        seeded = true;
        // rule 4001: until 06-30 60 min before the first and 120 after the last sequence; from 07-01 30 / 90
        DynamicObject old = version("wtbd_takecardrule", 4011L, 4001L, "2024-01-01", "2024-06-30", "isoff", false);
        entry(old, "wtbd_tcardruleentry", 2, 10, 120);
        entry(old, "wtbd_tcardruleentry", 1, 60, 30);
        save("wtbd_takecardrule", old);
        // Version 4012 has one entry: 09:00 minus 30 gives 08:30, and 18:00 plus 90 gives 19:30.
        DynamicObject now = version("wtbd_takecardrule", 4012L, 4001L, "2024-07-01", "2999-12-31", "isoff", false);
        entry(now, "wtbd_tcardruleentry", 1, 30, 90);
        save("wtbd_takecardrule", now);
        // rule 4002 for off shifts: the whole day
        save("wtbd_takecardrule", version("wtbd_takecardrule", 4021L, 4002L, "2024-01-01", "2999-12-31", "isoff", true,
                "takecardstarttime", 0, "takecardendtime", 86400));
        // shift 3001 (09:00-18:00) under rule 4001, rostered for files 1001 and 2001
        DynamicObject shift = version("wtbd_shift", 3011L, 3001L, "2024-01-01", "2999-12-31", "clockrule", 4001L, "name", "Day");
        DynamicObjectCollection rows = shift.getDynamicObjectCollection("entryentity");
        DynamicObject detail = new DynamicObject(rows.getDynamicObjectType());
        detail.set("outworktype", "1");
        detail.set("refstartday", "0");
        detail.set("refendday", "0");
        // Times are seconds from midnight: 32400 is 09:00 and 64800 is 18:00, both on the roster
        // date (reference day "0").
        detail.set("shiftstartdate", 32400);
        detail.set("shiftenddate", 64800);
        rows.add(detail);
        save("wtbd_shift", shift);
        int id = 1;
        for (long file : new long[]{1001L, 2001L}) {
            for (String day : new String[]{"2024-06-28", "2024-07-01"}) {
                // Java evaluates arguments left to right, so id++ gives the row id and (long) id
                // then reads the incremented value: rows 1–4 get boids 2–5.
                save("wts_personroster", plain("wts_personroster", id++, "boid", (long) id, "attfilebase", file, "rosterdate", d(day),
                        "rostertype", "0", "shift", 3001L, "iscurrentversion", true));
            }
        }
    }

    @Test
    public void punchWindowOfEachDayFromTheRuleVersion() throws Exception {
        ShiftDateVo june = vo(4001L, "false", "2024-06-28", t("2024-06-28 09:00"), t("2024-06-28 18:00"));
        ShiftDateVo july = vo(4001L, "false", "2024-07-01", t("2024-07-01 09:00"), t("2024-07-01 18:00"));
        ShiftDateVo off = vo(4002L, "true", "2024-07-06", null, null);
        // The window is written back into each ShiftDateVo rather than returned.
        TakeCardRuleService.setTakeCardScope(Arrays.asList(june, july, off));
        assertEquals(t("2024-06-28 08:00"), june.getStartScopeDate());
        assertEquals(t("2024-06-28 20:00"), june.getEndScopeDate());
        assertEquals(t("2024-07-01 08:30"), july.getStartScopeDate());
        assertEquals(t("2024-07-01 19:30"), july.getEndScopeDate());
        assertEquals(d("2024-07-06"), off.getStartScopeDate());
        assertEquals(d("2024-07-07"), off.getEndScopeDate());
    }

    @Test
    public void mismatchesThrowAsTheCodeSays() throws Exception {
        // An empty list, rule 0, an off flag that disagrees with the rule's isoff in either
        // direction, a day before every version, an unknown rule, and missing work times each
        // raise KDBizException with the text given.
        expectError(Collections.emptyList(), "排班或班次数据错误");
        expectError(Collections.singletonList(vo(0L, "false", "2024-07-01", null, null)), "排班或班次数据错误");
        expectError(Collections.singletonList(vo(4001L, "true", "2024-07-01", null, null)), "排班或班次数据错误");
        expectError(Collections.singletonList(vo(4002L, "false", "2024-07-01", null, null)), "排班或班次数据错误");
        expectError(Collections.singletonList(vo(4001L, "false", "2023-07-01", null, null)), "班次数据无法匹配取卡规则");
        expectError(Collections.singletonList(vo(4999L, "false", "2024-07-01", null, null)), "班次数据无法匹配取卡规则");
        expectError(Collections.singletonList(vo(4001L, "false", "2024-07-01", null, null)), "排班数据班次定义数据问题");
    }

    @Test
    public void applyUtilJoinsRostersShiftsAndPunchWindows() throws Exception {
        // The roster days 06-28 and 07-01 are then read from a response asked for 06-29..06-30,
        // and the test expects both to be present.
        DutyShiftResponse response = ApplyUtil.getShift(Arrays.asList(1001L, 2001L), d("2024-06-29"), d("2024-06-30"));
        List<Tuple<DutyShift, Shift>> days = new ArrayList<>();
        for (long file : new long[]{1001L, 2001L}) {
            for (String day : new String[]{"2024-06-28", "2024-07-01"}) {
                days.add(Tuple.create(response.getDutyShift(file, d(day)).get(), response.getCurrShiftHis(file, d(day)).get()));
            }
        }
        // Windows are grouped by file boid and then by date. Both files use the same shift, so
        // their windows match.
        Map<Long, Map<Date, ShiftDateVo>> windows = ApplyUtil.getTackCardRangeMapGroupByAttFileBoId(days);
        assertEquals(2, windows.size());
        assertEquals(t("2024-06-28 08:00"), windows.get(1001L).get(d("2024-06-28")).getStartScopeDate());
        assertEquals(t("2024-07-01 19:30"), windows.get(2001L).get(d("2024-07-01")).getEndScopeDate());
        assertTrue(ApplyUtil.getTackCardRangeMapGroupByAttFileBoId(Collections.emptyList()).isEmpty());
        // An empty file list gives null rather than an empty response.
        assertNull(ApplyUtil.getShift(Collections.emptyList(), d("2024-06-29"), d("2024-06-30")));

        // The detail's work type and its absolute start and end times come from the roster date
        // plus the seconds offsets.
        List<Tuples.Tuple3<String, Date, Date>> times = ApplyUtil.getShiftDetailAbsoluteTime(days.get(0).item1, days.get(0).item2);
        assertEquals("1", times.get(0).item1);
        assertEquals(t("2024-06-28 09:00"), times.get(0).item2);
        assertEquals(t("2024-06-28 18:00"), times.get(0).item3);
        assertTrue(ApplyUtil.getShiftDetailAbsoluteTime(null, days.get(0).item2).isEmpty());
        Shift broken = new Shift();
        ShiftDetail unknownRef = new ShiftDetail();
        // A reference day other than the shift's is rejected with a KDBizException.
        unknownRef.setRefStartDay("9");
        broken.setShiftDetailList(Collections.singletonList(unknownRef));
        try {
            ApplyUtil.getShiftDetailAbsoluteTime(days.get(0).item1, broken);
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("班次参考日期匹配错误"));
        }
    }

    /**
     * fail() throws AssertionError, which is not a KDBizException, so a call that raises no error
     * still fails the test with the expected text.
     */
    private static void expectError(List<ShiftDateVo> vos, String text) {
        try {
            TakeCardRuleService.setTakeCardScope(vos);
            fail(text);
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(text));
        }
    }

    private static ShiftDateVo vo(long rule, String offNonPlan, String day, Date workStart, Date workEnd) throws Exception {
        ShiftDateVo vo = new ShiftDateVo();
        vo.setRuleBid(rule);
        vo.setOffNonPlan(offNonPlan);
        vo.setBelongDate(d(day));
        vo.setSplitDate(d(day));
        vo.setWorkStartDate(workStart);
        vo.setWorkEndDate(workEnd);
        return vo;
    }

    /**
     * Every seeded version is non-current with datastatus "1". The extra pairs are set through
     * plain().
     */
    private static DynamicObject version(String entity, long id, long boid, String bsed, String bsled, Object... more) throws Exception {
        DynamicObject dy = plain(entity, id, more);
        dy.set("boid", boid);
        dy.set("bsed", d(bsed));
        dy.set("bsled", d(bsled));
        dy.set("iscurrentversion", false);
        dy.set("datastatus", "1");
        return dy;
    }

    /**
     * before and after are minutes, as traced above: a before of 60 moves 09:00 to 08:00.
     */
    private static void entry(DynamicObject rule, String name, int seq, int before, int after) {
        DynamicObjectCollection rows = rule.getDynamicObjectCollection(name);
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        row.set("timeseq", seq);
        row.set("sbeforescope", before);
        row.set("eafterscope", after);
        rows.add(row);
    }

    private static DynamicObject plain(String entity, long id, Object... keyValues) {
        DynamicObject dy = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        dy.set("id", id);
        for (int i = 0; i < keyValues.length; i += 2) {
            dy.set((String) keyValues[i], keyValues[i + 1]);
        }
        return dy;
    }

    private static void save(String entity, DynamicObject dy) {
        new HRBaseServiceHelper(entity).saveOne(dy);
    }

    private static Date d(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    /**
     * Parses local time with minutes so the expected values match the windows to the minute.
     */
    private static Date t(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }
}
