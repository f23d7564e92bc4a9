/*
 * Tests the condition-matching utilities, where a rule scheme is JSON holding a raw expression, a
 * condition list and a bracketed expression list. scheme() builds that JSON and one() wraps a
 * single condition around one value. Stored attendance persons are matched row by row, and a
 * QFilter built from an id scheme must select the same rows from the store. The operator families
 * are covered one value at a time, then several schemes are run over one data set, including names
 * that share a prefix. Malformed input must return null or an unmatched result.
 */
package kd.wtc.wtbs.business.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;

public class WTCMatchingUtilsTest {

    /** conds: name, param, paramType, operators, value; express tokens split by blanks, brackets glued to names. */
    private static String scheme(String express, String[]... conds) {
        // Each condition becomes one JSON object; the value key is left out when the value is
        // null, which checkConfigJson relies on below.
        StringBuilder c = new StringBuilder();
        for (String[] x : conds) {
            c.append(c.length() == 0 ? "" : ",").append(String.format(
                    "{\"name\":\"%s\",\"param\":\"%s\",\"paramType\":\"%s\",\"operators\":\"%s\"%s}",
                    x[0], x[1], x[2], x[3], x[4] == null ? "" : ",\"value\":\"" + x[4] + "\""));
        }
        StringBuilder e = new StringBuilder();
        // Even tokens are condition names with brackets attached and odd tokens are logical
        // operators. For "T1 and (T2 or T3)" the tokens T1, (T2 and T3) give brackets ""/"",
        // "("/"" and ""/")" with logicals and, or and "". Names must start with 'T'.
        String[] tokens = express.split(" ");
        for (int i = 0; i < tokens.length; i += 2) {
            String t = tokens[i];
            String name = t.replace("(", "").replace(")", "");
            e.append(e.length() == 0 ? "" : ",").append(String.format(
                    "{\"leftBracket\":\"%s\",\"name\":\"%s\",\"rightBracket\":\"%s\",\"logical\":\"%s\"}",
                    t.substring(0, t.indexOf('T')), name, t.substring(t.indexOf('T') + name.length()),
                    i + 1 < tokens.length ? tokens[i + 1] : ""));
        }
        return "{\"conditionExpressStr\":\"" + express + "\",\"conditionList\":[" + c + "],\"conditionExpressList\":[" + e + "]}";
    }

    /**
     * Builds scheme 7 with one condition T1 on path p.e.x, maps that path to the given value, and
     * returns whether it matched.
     */
    private static boolean one(String paramType, String op, String value, Object param) {
        Map<String, Object> data = new HashMap<>();
        data.put("p.e.x", param);
        JudgeResult r = WTCMatchingUtils.matchConditionByData(new LinkedHashMap<>(Collections.singletonMap(7L,
                scheme("T1", new String[]{"T1", "p.e.x", paramType, op, value}))), data);
        return r.isMatched();
    }

    /**
     * Saves an attendance person and returns its new id; entry must be yyyy-MM-dd or parsing
     * throws.
     */
    private static long person(HRBaseServiceHelper h, String number, int age, String entry, long org) throws Exception {
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("number", number);
        d.set("age", age);
        d.set("entrydate", new SimpleDateFormat("yyyy-MM-dd").parse(entry));
        d.set("org", org);
        return ((DynamicObject) h.saveOne(d)).getLong("id");
    }

    @Test
    public void storedRowsMatchedByConditionAndQFilterBuilt() throws Exception {
        RequestContext.get().setCurrUserId(1L);
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtp_attendperson");
        long a = person(h, "A1", 30, "2020-03-01", 101L);
        long b = person(h, "A2", 17, "2021-03-01", 102L);
        long c = person(h, "B3", 45, "2019-03-01", 102L);
        List<DynamicObject> rows = Arrays.asList(h.query("number,age,entrydate,org", new QFilter[]{new QFilter("id", "in", Arrays.asList(a, b, c))}));
        // a (age 30, number A1) passes T1 and T2; b (17) fails T1; c (45, B3, entered before the
        // T3 bound) passes T1 and T3. That gives [a, c] in row order, and isMatchedMulti because
        // more than one matched.
        String json = scheme("T1 and (T2 or T3)",
                new String[]{"T1", "wtp_attendperson.age", "number", ">=", "18"},
                new String[]{"T2", "wtp_attendperson.number", "string", "startsWith", "A"},
                new String[]{"T3", "wtp_attendperson.entrydate", "date", "<", "2020-01-01"});
        JudgeResult r = WTCMatchingUtils.matchDataBySingleCondition(rows, json);
        assertEquals(Arrays.asList(a, c), r.getMatchedList());
        assertTrue(r.isMatchedMulti());

        // the same rows selected in the store by the QFilter built from an id scheme
        String idScheme = scheme("T1 or T2 and T3",
                new String[]{"T1", "wtp_attendperson.id", "dynamicObject", "==", String.valueOf(a)},
                new String[]{"T2", "wtp_attendperson.org", "dynamicObject", "in", "102,103"},
                new String[]{"T3", "wtp_attendperson.id", "dynamicObject", "!=", String.valueOf(b)});
        QFilter f = WTCMatchingUtils.buildQFilterByCondition(new MatchServiceImpl().getRuleCondition(idScheme), "wtp_attendperson");
        // Sorted by id, so a is expected before c.
        DynamicObject[] selected = h.query("id", new QFilter[]{f}, "id");
        assertEquals(2, selected.length);
        assertEquals(a, selected[0].getLong("id"));
        assertEquals(c, selected[1].getLong("id"));
    }

    @Test
    public void operatorFamiliesAndExpressions() throws Exception {
        // The value 0 counts as null for dynamicObject, and > is strict, so 18 is not greater than
        // 18.
        assertTrue(one("dynamicObject", "in", "11,12", 12L));
        assertTrue(one("dynamicObject", "is_null", null, 0L));
        assertFalse(one("dynamicObject", "not_in", "11,12", 11L));
        assertTrue(one("boolean", "==", "true", Boolean.TRUE));
        assertTrue(one("string", "contains", "ort", "north"));
        assertTrue(one("string", "is_null", null, null));
        assertTrue(one("enum", "not_in", "A,B", "C"));
        assertTrue(one("number", "<", "18", 17));
        assertFalse(one("number", ">", "18", 18));
        // A date-only bound matches a time later on the same day.
        assertTrue(one("date", ">=", "2024-05-10", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-10 09:30")));
        // The day of the month, 12, is at least 10.
        assertTrue(one("date", ">=dom", "10", "2024-05-12"));
        LocalDate today = LocalDate.now();
        // Relative forms: 0d is today and 1d tomorrow; 0w starts on this week's Monday, which -1w
        // excludes; -1m includes the first of last month; -3~0m covers two months back; 0y starts
        // on the first day of the year.
        assertTrue(one("date", "0d", null, today.toString()));
        assertTrue(one("date", "1d", null, today.plusDays(1).toString()));
        assertTrue(one("date", "0w", null, today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString()));
        assertFalse(one("date", "-1w", null, today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString()));
        assertTrue(one("date", "-1m", null, today.minusMonths(1).withDayOfMonth(1).toString()));
        assertTrue(one("date", "-3~0m", null, today.minusMonths(2).toString()));
        assertTrue(one("date", "0y", null, today.withDayOfYear(1).toString()));

        // several schemes against one data set; T1 and T10 stay apart
        Map<String, Object> data = new HashMap<>();
        data.put("a.b.n", 5);
        // T1 is n < 3 and T2 to T10 are n > 3; with n = 5, T1 is false and every other condition
        // true.
        String[][] ten = new String[10][];
        for (int i = 1; i <= 10; i++) {
            ten[i - 1] = new String[]{"T" + i, "a.b.n", "number", i == 1 ? "<" : ">", "3"};
        }
        LinkedHashMap<Long, String> schemes = new LinkedHashMap<>();
        // Scheme 1 (T10 and T2) and scheme 3 ((T1 or T2) and T3) are true, while 2 and 4 need T1.
        // So the result is [1, 3], and scheme 2 shows T1 is not read as part of T10.
        schemes.put(1L, scheme("T10 and T2", ten));
        schemes.put(2L, scheme("T1 and T10", ten));
        schemes.put(3L, scheme("(T1 or T2) and T3", ten));
        schemes.put(4L, scheme("T1 and (T2 or T3)", ten));
        assertEquals(Arrays.asList(1L, 3L), WTCMatchingUtils.matchConditionByData(schemes, data).getMatchedList());
        LinkedHashMap<Long, Map<String, Object>> two = new LinkedHashMap<>();
        two.put(8L, data);
        two.put(9L, Collections.singletonMap("a.b.n", 2));
        // Data 9 has n = 2, so only it passes T1 (n < 3); data 8 has n = 5, so only it passes T2
        // and T10 below.
        assertEquals(Arrays.asList(9L), new MatchServiceImpl().judge(two, scheme("T1", ten)).getMatchedList());
        assertEquals(Arrays.asList(8L), WTCMatchingUtils.matchDataByConditionForCycle(two,
                new MatchServiceImpl().getRuleCondition(scheme("T2 and T10", ten))).getMatchedList());
        assertTrue(new MatchServiceImpl().judgeBySingle(data, scheme("T2", ten)).isMatched());
        // empty data and unreadable schemes give null, as the code says
        assertNull(WTCMatchingUtils.matchDataByCondition(new LinkedHashMap<>(), scheme("T1", ten)));
        assertNull(WTCMatchingUtils.matchDataByCondition(two, "{bad"));
        // An unreadable scheme in matchConditionByData gives an unmatched result instead of
        // throwing.
        assertFalse(WTCMatchingUtils.matchConditionByData(new LinkedHashMap<>(Collections.singletonMap(1L, "{bad")), data).isMatched());
        // A condition without a value is rejected by the config check, while the full
        // ten-condition scheme passes.
        assertEquals(Boolean.FALSE, MatchServiceImpl.checkConfigJson(scheme("T1", new String[]{"T1", "a.b.n", "number", "<", null})).get("isSucess"));
        assertEquals(Boolean.TRUE, MatchServiceImpl.checkConfigJson(scheme("T1", ten)).get("isSucess"));
    }
}
