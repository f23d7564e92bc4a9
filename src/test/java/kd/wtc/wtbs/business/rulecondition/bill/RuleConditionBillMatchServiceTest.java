/*
 * Runs bill-level rule-condition matching on an overtime bill whose attendance file points to a
 * stored attendance person. The date-range path takes one DTO per dimension key. Each DTO carries
 * a 09:00-18:00 shift on the roster day, an overtime span, and a condition whose JSON is set both
 * raw and parsed. Results come back in input order, with one result per piece of a split span. The
 * no-date-limit path matches attendance-file fields, here an entry date read from a stored
 * trial-period row.
 */
package kd.wtc.wtbs.business.rulecondition.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import static kd.wtc.wtbs.business.StoreRows.save;

/**
 * B5: overtime spans of bill entries matched against date-range rule conditions (time bucket after the wtes shift
 * split, date type, a stored date-type pattern).
 */
public class RuleConditionBillMatchServiceTest {

    /**
     * All timestamps are parsed at minute precision in the JVM's default time zone.
     */
    private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Builds the condition JSON by plain concatenation, so no argument may contain a double quote
     * or a backslash.
     */
    private static String cond(String name, String param, String type, String op, String value) {
        return "{\"name\":\"" + name + "\",\"param\":\"" + param + "\",\"paramType\":\"" + type
                + "\",\"operators\":\"" + op + "\",\"value\":\"" + value + "\"}";
    }

    private static RuleConditionBillDateRangeDto dto(String key, DynamicObject bill, String otStart, String otEnd,
                                                     String expression, String... conditions) throws Exception {
        Shift shift = new Shift();
        shift.setBoId(500L);
        TimeInterval in = new TimeInterval();
        in.setShiftSpec(shift);
        in.setRosterDate(F.parse("2024-05-10 00:00"));
        // Date type 11 is what the "type" case tests with "in 11,12".
        in.setDateType(11L);
        in.setDateAttribute("1");
        in.setStartDate(F.parse("2024-05-10 09:00"));
        in.setEndDate(F.parse("2024-05-10 18:00"));
        in.setOtStartDate(F.parse("2024-05-10 " + otStart));
        in.setOtEndDate(F.parse("2024-05-10 " + otEnd));
        RuleConditionBillDateRangeDto d = new RuleConditionBillDateRangeDto();
        d.setDimensionKey(key);
        d.setBillDy(bill);
        d.setEntryKey("entryentity");
        d.setTimeInterval(in);
        d.setDutyDate(in.getRosterDate());
        // A null expression leaves both the condition and the AccessDto unset. This is the shape
        // of the "none" entry, which is expected to give no result.
        if (expression != null) {
            String json = "{\"conditionExpressStr\":\"" + expression + "\",\"conditionList\":["
                    + String.join(",", conditions) + "]}";
            d.setCondition(json);
            d.setAccessDto(SerializationUtils.fromJsonString(json, AccessDto.class));
        }
        return d;
    }

    @Test
    public void overtimeSpansMatchTimeBucketDateTypeAndStoredPattern() throws Exception {
        RequestContext.get().setCurrUserId(1L);
        // Each save call names the entity and then alternates field names and values.
        long attPerson = save("wtp_attendperson", "name", "Li").getLong("id");
        long file = save("wtp_attfilebase", "boid", 9100L, "attperson", attPerson, "person", 7100L).getLong("id");
        DynamicObject bill = save("wtom_overtimeapplybill", "attfilebasef7", file);
        DynamicObject pattern = new HRBaseServiceHelper("wtbd_datetypeper").generateEmptyDynamicObject();
        pattern.set("datatype", "2");
        DynamicObject span = new DynamicObject(pattern.getDynamicObjectType().getEntryType("fixtimeentity"));
        span.set("stagdate", "D");
        // Times are seconds after midnight: 19 * 3600 is 19:00 and 22 * 3600 is 22:00, both on the
        // same day "D".
        span.set("begintime", 19 * 3600);
        span.set("etagdate", "D");
        span.set("endtime", 22 * 3600);
        pattern.getDynamicObjectCollection("fixtimeentity").add(span);
        new HRBaseServiceHelper("wtbd_datetypeper").saveOne(pattern);
        // The id is read back from the object handed to saveOne and becomes the value of the
        // pattern condition.
        String patternId = String.valueOf(pattern.getLong("id"));

        String afterShift = cond("T1", "ot.range.timebucketposition", "enum", "==", "3");
        String inPattern = cond("T2", "ot.range.datetypepattern", "mul_dynamicObject", "in", patternId);
        List<RuleConditionBillDateRangeDto> dtos = new ArrayList<>(Arrays.asList(
                dto("split", bill, "17:00", "20:00", "T1 and T2", afterShift, inPattern),
                dto("early", bill, "06:00", "08:00", "T1 or T2", afterShift, inPattern),
                dto("type", bill, "18:00", "19:00", "T1", cond("T1", "ot.range.datetype.id", "dynamicObject", "in", "11,12")),
                dto("none", bill, "18:00", "19:00", null)));

        List<RuleConditionRetrieval> result = RuleConditionBillMatchService.billDateRangeMatch(dtos);
        // 17-20 is cut at the shift end: 17-18 inside the shift, 18-20 after it; 6-8 lies before the shift and
        // outside the 19-22 pattern; the date-type rule needs no split; an entry without condition is skipped
        assertEquals(4, result.size());
        assertEquals("split", result.get(0).getDimensionKey());
        // The and-expression fails on the in-shift piece because T1 requires the after-shift
        // position. The later piece also overlaps the 19:00-22:00 pattern span, so both T1 and T2
        // hold there.
        assertFalse(result.get(0).isMatchResult());
        assertEquals("split", result.get(1).getDimensionKey());
        assertTrue(result.get(1).isMatchResult());
        // The matched result carries the attendance file and attendance person ids reached through
        // the bill's file reference.
        assertEquals(file, result.get(1).getAttFileVId());
        assertEquals(attPerson, result.get(1).getAttPersonId());
        // Per-condition results are keyed by the condition name, an underscore and the parameter.
        assertEquals(Boolean.TRUE, result.get(1).getParamResultMap().get("T2_ot.range.datetypepattern"));
        assertEquals("early", result.get(2).getDimensionKey());
        assertFalse(result.get(2).isMatchResult());
        assertEquals("type", result.get(3).getDimensionKey());
        assertTrue(result.get(3).isMatchResult());
    }

    @Test
    public void entryDateConditionReadsTheTrialPeriodWithoutAnAgeCondition() throws Exception {
        RequestContext.get().setCurrUserId(1L);
        long attPerson = save("wtp_attendperson", "name", "Zhao").getLong("id");
        long file = save("wtp_attfilebase", "boid", 9200L, "attperson", attPerson, "person", 7200L).getLong("id");
        // The trial-period row is tied to the file through person 7200. Its entry date lies after
        // the condition's lower bound, so T1 holds.
        save("hrpi_trialperiod", "person", 7200L, "entrydate", F.parse("2024-03-01 00:00"), "bsed", F.parse("2024-03-01 00:00"));
        RuleConditionBillNoDateLimitDto d = new RuleConditionBillNoDateLimitDto();
        d.setDimensionKey("entry");
        d.setAttFileV(RuleConditionBillMatchService.getAttFileByIds(Collections.singleton(file)).get(file));
        d.setAccessDto(SerializationUtils.fromJsonString("{\"conditionExpressStr\":\"T1\",\"conditionList\":["
                + cond("T1", "limit.attfile.entrydate", "date", ">=", "2024-01-01") + "]}", AccessDto.class));
        List<RuleConditionRetrieval> result = RuleConditionBillMatchService.billLimitMatchForType(Collections.singletonList(d));
        assertTrue(result.get(0).isMatchResult());
    }
}
