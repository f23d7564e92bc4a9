/*
 * Exercises DateRangeServiceImpl, which keeps date-range conditions as JSON per page and base data
 * id in wtbd_daterange and evaluates them against a date type and attribute, or against an
 * overtime time interval. The rule helper builds that JSON from named conditions T1, T2 and so on,
 * each with a parameter, operator and value, joined by an and/or expression. Ranges are either
 * saved and then looked up by page and id, or passed to the service as strings.
 */
package kd.wtc.wtbs.business.daterange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class DateRangeServiceImplTest {

    private static final String PAGE = "wtbd_otrule";
    private final DateRangeServiceImpl service = new DateRangeServiceImpl();

    /** conds: name, param, operators, value; express uses spaced brackets. */
    private static String rule(String express, String[]... conds) {
        StringBuilder c = new StringBuilder();
        for (String[] x : conds) {
            // A comma goes only between objects; values are inserted unescaped, so they must not
            // contain quotes.
            c.append(c.length() == 0 ? "" : ",").append(String.format(
                    "{\"name\":\"%s\",\"param\":\"%s\",\"operators\":\"%s\",\"value\":\"%s\"}", x[0], x[1], x[2], x[3]));
        }
        return "{\"conditionExpressStr\":\"" + express + "\",\"conditionList\":[" + c + "]}";
    }

    /**
     * Writes one row keyed by PAGE and basedataid, the pair the lookups by id read back.
     */
    private static void save(long pkId, String conditions) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbd_daterange");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("metanumber", PAGE);
        d.set("basedataid", pkId);
        d.set("conditions", conditions);
        h.saveOne(d);
    }

    @Test
    public void savedRangesDecideEachDayAsTheirBracketsSay() {
        RequestContext.get().setCurrUserId(1L);
        // Range 1 passes type 11 with attribute 1 through T1 and T2, fails type 11 with attribute
        // 2, and passes type 13 with attribute 3 through T3 alone.
        save(1L, rule("( T1 and T2 ) or T3",
                new String[]{"T1", "p.datetype", "in", "11,12"},
                new String[]{"T2", "p.dateattribute", "==", "1"},
                new String[]{"T3", "p.dateattribute", "==", "3"}));
        // Range 2 requires a type other than 13 and an attribute other than 2, so only type 11
        // with attribute 1 passes.
        save(2L, rule("( T1 ) and ( T2 )",
                new String[]{"T1", "p.datetype", "not_in", "13"},
                new String[]{"T2", "p.dateattribute", "!=", "2"}));
        assertTrue(service.isSatisfyDateRange(11L, "1", PAGE, 1L));
        assertFalse(service.isSatisfyDateRange(11L, "2", PAGE, 1L));
        assertTrue(service.isSatisfyDateRange(13L, "3", PAGE, 1L));
        assertTrue(service.isSatisfyDateRange(11L, "1", PAGE, 2L));
        assertFalse(service.isSatisfyDateRange(11L, "2", PAGE, 2L));
        assertFalse(service.isSatisfyDateRange(13L, "1", PAGE, 2L));
        assertTrue("no range saved: no restriction", service.isSatisfyDateRange(13L, "2", PAGE, 99L));
        // Only ids with a saved row come back, so two of the three asked for.
        Map<Long, String> stored = service.queryDateRangeCondition(PAGE, Arrays.asList(1L, 2L, 99L));
        assertEquals(2, stored.size());
        assertFalse(service.isSatisfyDateRange(13L, "1", stored.get(2L)));
        // The overload taking a Boolean and a null condition string returns true for this day.
        assertTrue(service.isSatisfyDateRange(12L, "1", Boolean.TRUE, null));
        // Containment holds when the list has the same condition string and fails for range 2
        // against range 1.
        assertTrue(service.isContentDateRange(Arrays.asList(stored.get(1L)), stored.get(1L)));
        assertFalse(service.isContentDateRange(Arrays.asList(stored.get(2L)), stored.get(1L)));
    }

    @Test
    public void expressionResults() {
        Map<String, Boolean> m = new HashMap<>();
        m.put("T1", true);
        m.put("T2", false);
        m.put("T3", true);
        // With T1 true, T2 false and T3 true, "T2 and T1 or T3" is true whether read as (T2 and
        // T1) or T3 or strictly left to right.
        assertFalse(DateRangeServiceImpl.getResult("( T1 ) and T2", m));
        assertFalse(DateRangeServiceImpl.getResult("( T1 ) and ( T2 )", m));
        assertTrue(DateRangeServiceImpl.getResult("( T2 or T3 ) and ( T1 )", m));
        assertTrue(DateRangeServiceImpl.getResult("T2 and T1 or T3", m));
        // get works on a compact form of 0 and 1 with & and |; 0&(1|0) is false.
        assertFalse(DateRangeServiceImpl.get("0&(1|0)"));
        for (int i = 4; i <= 11; i++) {
            m.put("T" + i, true);
        }
        // T1 is false while T10 and T11 are true, so the result is true only if T10 is not read as
        // T1 followed by a 0.
        m.put("T1", false);
        assertTrue(DateRangeServiceImpl.getResult("T10 and T11", m));
    }

    @Test
    public void overtimeSpanMatchedByItsTimeBucketAfterShiftSplit() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The calc rule's shiftspec value 500 matches this boId, not the id 501.
        Shift shift = new Shift();
        shift.setId(501L);
        shift.setBoId(500L);
        TimeInterval in = new TimeInterval();
        in.setShiftSpec(shift);
        in.setRosterDate(f.parse("2024-05-10 00:00"));
        in.setDateType(11L);
        in.setDateAttribute("1");
        in.setStartDate(f.parse("2024-05-10 09:00"));
        in.setEndDate(f.parse("2024-05-10 18:00"));
        in.setOtStartDate(f.parse("2024-05-10 19:00"));
        in.setOtEndDate(f.parse("2024-05-10 21:00"));
        // Overtime 19:00 to 21:00 lies after the 18:00 shift end, so it matches position 3 and
        // fails the in-shift positions 1 and 2.
        String after = rule("T1 and T2", new String[]{"T1", "p.timebucketposition", "==", "3"},
                new String[]{"T2", "p.datetype", "==", "11"});
        String inShift = rule("T1", new String[]{"T1", "p.timebucketposition", "in", "1,2"});
        assertTrue(service.isSatisfyDateRange("1", in, after));
        assertFalse(service.isSatisfyDateRange("1", in, inShift));
        String calc = rule("T1 and T2 and T3", new String[]{"T1", "p.shifttimebucketproperty", "==", "2"},
                new String[]{"T2", "p.shiftspec", "==", "500"}, new String[]{"T3", "p.off", "==", "false"});
        assertTrue(service.isSatisfyDateRange("2", in, calc));
        // Moving the overtime start to 17:00 makes it overlap the shift, and the in-shift rule now
        // passes.
        in.setOtStartDate(f.parse("2024-05-10 17:00"));
        assertTrue(service.isSatisfyDateRange("1", in, inShift));
        save(3L, after);
        assertTrue(service.isSatisfyDateRange("1", in, PAGE, 3L));
        // Unlike the day form, an interval checked against an id with no saved range fails, and a
        // null interval fails too.
        assertFalse("no range saved", service.isSatisfyDateRange("1", in, PAGE, 98L));
        assertFalse(service.isSatisfyDateRange("1", null, after));
    }
}
