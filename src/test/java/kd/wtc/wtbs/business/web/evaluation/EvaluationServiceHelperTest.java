/*
 * Seeds date properties, date types, versioned punch rules and shifts, person rosters and
 * admin-org rosters through a local save helper, then checks the EvaluationServiceHelper queries:
 * duty shifts per file and per person, plan rosters only, extra explicit dates, admin-org rosters,
 * and workday counts between dates. Seeding happens in a @Before method guarded by a static flag,
 * so rows are stored on the first test and every later test in the class sees the same data. The
 * roster helpers derive each modify time from a day offset, and that offset decides which of two
 * rows on the same day the queries keep.
 */
package kd.wtc.wtbs.business.web.evaluation;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.shift.DutyShiftQueryResponse;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;

/**
 * R1 duty shifts of files, R2 admin-org shifts, R3 workday counts.
 */
public class EvaluationServiceHelperTest {

    private static final HRBaseServiceHelper ROSTER = new HRBaseServiceHelper("wts_personroster");

    private static boolean seeded;

    @Before
    public void seed() throws Exception {
        // Set on every call, before the early return, so each test runs with this user.
        RequestContext.get().setCurrUserId(7301L);
        if (seeded) {
            return;
        }
        seeded = true;
        // Date properties 100001 and 100002; the roster helper maps 100001 to date type 110 (WD)
        // and every other property to 120 (RD).
        save("wtbd_dateproperty", 100001L, "number", "1");
        save("wtbd_dateproperty", 100002L, "number", "2");
        save("wtbd_datetype", 110L, "number", "WD", "name", "Workday");
        save("wtbd_datetype", 120L, "number", "RD", "name", "Restday");
        // take-card rule 4001 and shift 3001 each with a version per half year; shift 3002 for the main roster
        version("wtbd_takecardrule", 4011L, 4001L, "2024-01-01", "2024-06-30");
        version("wtbd_takecardrule", 4012L, 4001L, "2024-07-01", "2999-12-31");
        version("wtbd_shift", 3011L, 3001L, "2024-01-01", "2024-06-30", "clockrule", 4001L, "name", "Day-old");
        version("wtbd_shift", 3012L, 3001L, "2024-07-01", "2999-12-31", "clockrule", 4001L, "name", "Day");
        version("wtbd_shift", 3021L, 3002L, "2024-01-01", "2999-12-31", "clockrule", 4001L, "name", "Main");
        save("wtbd_shift", 3001L, "boid", 3001L, "iscurrentversion", true, "datastatus", "1", "clockrule", 4001L, "name", "Day");
        // rosters of file 1001 (week of 2024-06-28) and 2001
        roster(1L, 1001L, "2024-06-28", "0", 3001L, 100001L, 0);
        roster(2L, 1001L, "2024-06-29", "0", 0L, 100002L, 0);
        roster(3L, 1001L, "2024-07-01", "0", 3001L, 100001L, 0);
        roster(4L, 1001L, "2024-07-01", "1", 3002L, 100001L, 0);
        roster(5L, 1001L, "2024-07-02", "0", 3002L, 100002L, 1);
        roster(6L, 1001L, "2024-07-02", "0", 3001L, 100002L, 5);
        roster(7L, 1001L, "2024-07-03", "0", 3001L, 100001L, 0);
        roster(8L, 1001L, "2024-07-04", "0", 3001L, 100001L, 0);
        roster(9L, 1001L, "2024-07-05", "0", 3001L, 100001L, 0);
        // File 2001's 08-01 row lies outside the 06-28..07-02 range and comes back only when that
        // date is listed explicitly.
        roster(10L, 2001L, "2024-07-01", "0", 3001L, 100001L, 0);
        roster(11L, 2001L, "2024-08-01", "0", 3001L, 100001L, 0);
        // org rosters of admin orgs 71 and 72
        orgRoster(21L, 71L, "2024-07-01", 3001L, 1);
        orgRoster(22L, 71L, "2024-07-01", 3002L, 9);
        orgRoster(23L, 71L, "2024-07-02", 0L, 0);
        orgRoster(24L, 72L, "2024-07-02", 3001L, 0);
    }

    @Test
    public void dutyShiftsOfFilesWithShiftAndPunchRuleVersions() throws Exception {
        DutyShiftQueryResponse response = (DutyShiftQueryResponse) EvaluationServiceHelper
                .getDutyShiftsByAttFileBoId(Arrays.asList(1001L, 2001L), d("2024-06-28"), d("2024-07-02"));
        Map<Long, List<DutyShift>> map = response.getDutyShiftMap();
        // Expected dates for 1001: 06-28, 07-01 twice (types "0" and "1") and 07-02; the 06-29 row
        // with shift 0 is missing, and 07-03 to 07-05 fall outside the range.
        assertEquals(Arrays.asList(d("2024-06-28"), d("2024-07-01"), d("2024-07-01"), d("2024-07-02")), dates(map.get(1001L)));
        assertEquals(1, map.get(2001L).size());
        // of two rows of the same day the later modified one is kept
        DutyShift jul2 = response.getDutyShift(1001L, d("2024-07-02")).get();
        assertEquals(6L, jul2.getId());
        assertEquals(3001L, jul2.getShiftId());
        // Row 6 carries date property 100002, which the test expects to read as RESTDAY.
        assertEquals(DateAttribute.RESTDAY, jul2.getDateAttribute());

        // the main roster wins the day; a time of day finds the day's roster
        assertEquals("1", response.getDutyShift(1001L, t("2024-07-01 10:30")).get().getRosterType());
        // 3021 is the only version of shift 3002, the shift of the type "1" roster.
        assertEquals(3021L, response.getCurrShiftHis(1001L, t("2024-07-01 10:30")).get().getId());
        // 06-28 falls in shift 3001's version that ends on 06-30.
        assertEquals("Day-old", response.getCurrShiftHis(1001L, d("2024-06-28")).get().getName());
        // The punch rule version follows the date: 4011 on 06-28 and 4012 from 07-01.
        assertEquals(4011L, response.getTakeCardRuleVid(1001L, d("2024-06-28")));
        assertEquals(4012L, response.getTakeCardRuleVid(2001L, d("2024-07-01")));
        // Expected to hold the punch rule's own id and both of its version ids.
        assertEquals(new TreeSet<>(Arrays.asList(4001L, 4011L, 4012L)), new TreeSet<>(response.getAllTakeCardRuleIds()));
        assertFalse(response.getDutyShift(1001L, d("2024-06-29")).isPresent());
        assertFalse(response.getDutyShift(9999L, d("2024-07-01")).isPresent());
        assertEquals("Day", response.getShiftByAttFileBoId(2001L, d("2024-07-01")).get().getName());

        // plan rosters only; explicit dates outside the range
        DutyShiftQueryResponse plan = (DutyShiftQueryResponse) EvaluationServiceHelper
                .getPlanDutyShiftsByAttFileBoId(Collections.singletonList(1001L), d("2024-07-01"), d("2024-07-01"));
        // With plan rosters only, the 07-01 type "1" row is left out.
        assertEquals(Collections.singletonList("0"), plan.getDutyShiftMap().get(1001L).stream().map(DutyShift::getRosterType).collect(Collectors.toList()));
        DutyShiftResponse withDates = EvaluationServiceHelper.getDutyShiftByAttFileBoIdWithDateList(Collections.singletonList(2001L),
                d("2024-07-01"), d("2024-07-01"), Collections.singletonList(d("2024-08-01")));
        // The 07-01 row plus the listed 08-01 row make two, and 08-01 resolves to shift version
        // 3012.
        assertEquals(2, withDates.getDutyShiftOfFileMap().get(2001L).size());
        assertEquals(3012L, withDates.getCurrShiftHis(2001L, d("2024-08-01")).get().getId());
        // No roster falls in January 2023, so the map is empty.
        assertTrue(EvaluationServiceHelper.getDutyShiftsByAttFileBoId(Collections.singletonList(1001L), d("2023-01-01"), d("2023-01-31"))
                .getDutyShiftOfFileMap().isEmpty());

        // by attendance person (deprecated form): the same rosters keyed by person
        DutyShiftResponse byPerson = EvaluationServiceHelper.getDutyShifts(Arrays.asList(1002L, 2002L), d("2024-07-01"), d("2024-07-01"));
        assertEquals(2, ((DutyShiftQueryResponse) byPerson).getDutyShiftMap().get(1002L).size());
        assertEquals(3012L, byPerson.getCurrShiftHis(2002L, d("2024-07-01")).get().getId());
    }

    @Test
    public void adminOrgShiftsKeepTheLatestRowPerDay() throws Exception {
        // A null extra filter; org 71's 07-02 row has shift 0 and is dropped, and of its two 07-01
        // rows the one modified 06-19 (shift 3002) is kept.
        DutyShiftResponse response = EvaluationServiceHelper.getAdminOrgRosterDy(Arrays.asList(71L, 72L), d("2024-07-01"), d("2024-07-02"), null);
        Map<Long, Map<Long, DutyShift>> byOrg = response.getDutyShiftOfFileMap();
        assertEquals(new HashSet<>(Arrays.asList(71L, 72L)), byOrg.keySet());
        assertEquals(1, byOrg.get(71L).size());
        assertEquals(3002L, response.getDutyShift(71L, d("2024-07-01")).get().getShiftId());
        assertEquals(3001L, response.getDutyShift(72L, d("2024-07-02")).get().getShiftId());
        // Every org roster is seeded with islock false, so a filter for true matches nothing.
        assertTrue(EvaluationServiceHelper.getAdminOrgRosterDy(Collections.singletonList(72L), d("2024-07-01"), d("2024-07-02"),
                new QFilter("islock", "=", true)).getDutyShiftOfFileMap().isEmpty());
    }

    @Test
    public void workdaysBetweenTwoDatesAndLatestDate() throws Exception {
        // A baseline after the compare date is expected to give a negative count, the reverse
        // order a positive one.
        RosterRepairAndAdvance repair = request(1001L, "2024-07-05", "2024-06-28", null);
        RosterRepairAndAdvance advance = request(1001L, "2024-06-28", "2024-07-05", null);
        RosterRepairAndAdvance other = request(2001L, "2024-06-30", "2024-07-02", null);
        Map<RosterRepairAndAdvance, Integer> days = EvaluationServiceHelper.getWorkDaysBetween2Date(new HashSet<>(Arrays.asList(repair, advance, other)));
        // 06-28, 07-01, 07-03, 07-04 are workdays before 07-05 (07-02 turned rest day, 06-29 has no shift)
        assertEquals(Integer.valueOf(-4), days.get(repair));
        // 07-01, 07-03, 07-04, 07-05 after 06-28
        assertEquals(Integer.valueOf(4), days.get(advance));
        // File 2001 has only its 07-01 workday between 06-30 and 07-02.
        assertEquals(Integer.valueOf(1), days.get(other));
        // An empty set is expected to give null, not an empty map.
        assertNull(EvaluationServiceHelper.getWorkDaysBetween2Date(Collections.emptySet()));

        // Asks for three workdays back from 07-05; the returned request is expected to carry the
        // counted days and the latest date.
        RosterRepairAndAdvance latest = request(1001L, "2024-07-05", "2024-06-28", 3);
        Set<RosterRepairAndAdvance> result = EvaluationServiceHelper.getWorkDays(new HashSet<>(Collections.singletonList(latest)));
        RosterRepairAndAdvance back = result.iterator().next();
        assertEquals(4, back.getWorkDays());
        // the last day walking back that still has the needed three workdays up to the baseline
        assertEquals(d("2024-06-29"), back.getLatestDate());
        // Null input gives null.
        assertNull(EvaluationServiceHelper.getWorkDays(null));
    }

    private static RosterRepairAndAdvance request(long file, String baseline, String compare, Integer need) throws Exception {
        RosterRepairAndAdvance req = new RosterRepairAndAdvance();
        req.setAttFileBoId(file);
        req.setBaselineDate(d(baseline));
        req.setCompareDate(d(compare));
        req.setNeedRepairDays(need);
        return req;
    }

    /**
     * Sorted so the comparison does not depend on the order the response returns rows in.
     */
    private static List<Date> dates(List<DutyShift> shifts) {
        return shifts.stream().map(DutyShift::getRosterDate).sorted().collect(Collectors.toList());
    }

    /**
     * The modify time is 2024-06-(10 + offset), so offset 5 gives 06-15; attperson is the file id
     * plus one and the date type follows the date property.
     */
    private static void roster(long id, long file, String date, String type, long shift, long dateProperty, int modifiedDay) throws Exception {
        save("wts_personroster", id, "boid", id, "attfilebase", file, "attperson", file + 1, "rosterdate", d(date), "rostertype", type,
                "shift", shift, "dateproperty", dateProperty, "datetype", dateProperty == 100001L ? 110L : 120L,
                "iscurrentversion", true, "datastatus", "1", "modifytime", d("2024-06-" + (10 + modifiedDay)));
    }

    private static void orgRoster(long id, long org, String date, long shift, int modifiedDay) throws Exception {
        save("wts_orgroster", id, "boid", id, "adminorg", org, "rosterdate", d(date), "shift", shift, "islock", false,
                "iscurrentversion", true, "modifytime", d("2024-06-" + (10 + modifiedDay)));
    }

    /**
     * The ten base entries come first (boid, start, end, not current, datastatus "1"), then the
     * extra key-value pairs.
     */
    private static void version(String entity, long id, long boid, String bsed, String bsled, Object... more) throws Exception {
        Object[] keyValues = new Object[more.length + 10];
        Object[] base = {"boid", boid, "bsed", d(bsed), "bsled", d(bsled), "iscurrentversion", false, "datastatus", "1"};
        System.arraycopy(base, 0, keyValues, 0, 10);
        System.arraycopy(more, 0, keyValues, 10, more.length);
        save(entity, id, keyValues);
    }

    /**
     * keyValues alternate key and value; an odd length throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    private static void save(String entity, long id, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("id", id);
        for (int i = 0; i < keyValues.length; i += 2) {
            dy.set((String) keyValues[i], keyValues[i + 1]);
        }
        helper.saveOne(dy);
    }

    /**
     * Parses to local midnight in the default time zone; t keeps hours and minutes.
     */
    private static Date d(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    private static Date t(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }
}
