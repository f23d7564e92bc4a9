/*
 * Tests two parts of rule-condition matching. The first is the per-parameter-type matcher
 * functions, each checked through one condition named T1. The second is the evaluation of a
 * logical expression over a map from condition name to result, including relative date operators
 * measured from today.
 */
package kd.wtc.wtbs.business.rulecondition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.wtc.wtbs.business.daterange.access.ConditionDto;

public class RuleConditionResultMatchServiceTest {

    private static boolean match(String paramType, String op, String value, Object param) {
        ConditionDto dto = new ConditionDto();
        dto.setName("T1");
        dto.setParamType(paramType);
        dto.setOperators(op);
        dto.setValue(value);
        Map<String, Boolean> res = new HashMap<>();
        // The matcher reports through the map, keyed by the condition's name, rather than through
        // a return value.
        RuleConditionResultMatchService.getParamMatchFunc(paramType).apply(dto, param, res);
        return res.get("T1");
    }

    /**
     * LocalDate.toString gives ISO yyyy-MM-dd text, the form in which the relative date cases pass
     * their parameter.
     */
    private static String day(LocalDate d) {
        return d.toString();
    }

    @Test
    public void comparatorsOfEachParamType() throws Exception {
        // dynamic objects / admin orgs / base data: equals, in, is null ("0" is no value)
        assertTrue(match("basedata", "==", "12", 12L));
        assertTrue(match("adminOrg", "in", "11,12", 12L));
        assertFalse(match("dynamicObject", "not_in", "11,12", 12L));
        assertTrue(match("dynamicObject", "is_null", null, 0L));
        // For a multi-value "in", {1,3} lies wholly within 1,2,3 and matches, while "1,4" fails
        // because 4 is not in 1,2. ~== compares the two sets regardless of order, and ~!= is its
        // negation.
        assertTrue(match("mul_dynamicObject", "in", "1,2,3", new java.util.ArrayList<>(Arrays.asList(1L, 3L))));
        assertFalse(match("mul_adminOrg", "in", "1,2", "1,4"));
        assertTrue(match("mul_enum", "~==", "a,b", "b,a"));
        assertFalse(match("mul_enum", "~==", "a,b", "a"));
        assertTrue(match("mul_enum", "~!=", "a,b", "a"));
        assertFalse(match("mul_enum", "~!=", "a,b", "b,a"));
        // boolean, string, enum
        assertTrue(match("boolean", "==", "true", 1));
        assertTrue(match("boolean", "==", "false", null));
        assertTrue(match("string", "contains", "ort", "north"));
        // The type "other" still gets a string matcher: "north" contains "ort", so not_contains
        // fails.
        assertFalse(match("other", "not_contains", "ort", "north"));
        assertTrue(match("string", "startsWith", "no", "north"));
        assertTrue(match("enum", "in", "A,B", "B"));
        assertTrue(match("string", "is_null", null, null));
        // numbers
        assertTrue(match("number", ">", "18", 19));
        // > is strict, and "18.0" is compared as the number 18.
        assertFalse(match("number", ">", "18", 18));
        assertTrue(match("number", "<=", "18", "18.0"));
        assertTrue(match("number", "!=", "0", 5));
        // dates: plain comparisons and the relative operators
        Date d = new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-10");
        assertTrue(match("date", "==", "2024-05-10", d));
        assertTrue(match("date", "<", "2024-05-11", d));
        assertFalse(match("date", ">=", "2024-05-11", d));
        assertTrue(match("date", "is_null", null, null));
        LocalDate today = LocalDate.now();
        // In the relative operators, d, w, m and y are day, week, month and year, and the number
        // is the offset from the current one. A week starts on Monday, and the first day of last
        // month matches -1m but not 0m.
        assertTrue(match("date", "0d", null, day(today)));
        assertTrue(match("date", "-1d", null, day(today.minusDays(1))));
        assertTrue(match("date", "0w", null, day(today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)))));
        assertTrue(match("date", "-1m", null, day(today.minusMonths(1).withDayOfMonth(1))));
        assertFalse(match("date", "0m", null, day(today.minusMonths(1).withDayOfMonth(1))));
        assertTrue(match("date", "0y", null, day(today.withDayOfYear(1))));
        assertTrue(match("date", "1y", null, day(today.plusYears(1).withDayOfYear(1))));
        // An empty param type has no matcher.
        assertNull(RuleConditionResultMatchService.getParamMatchFunc(""));
    }

    @Test
    public void expressionsWithBracketsAndManyConditions() {
        Map<String, Boolean> r = new HashMap<>();
        r.put("T1", true);
        r.put("T2", false);
        r.put("T3", true);
        // With T1 true, T2 false and T3 true, T1 and (false or true) is true.
        assertTrue(RuleConditionResultMatchService.getMatchResult("T1 and (T2 or T3)", r));
        assertFalse(RuleConditionResultMatchService.getMatchResult("(T1 and T2) or (T2 and T3)", r));
        assertTrue(RuleConditionResultMatchService.getMatchResult("(T2 or T3) and (T1)", r));
        assertFalse(RuleConditionResultMatchService.getMatchResult("(T1) and (T2)", r));
        // and binds tighter than or, also unbracketed
        assertTrue(RuleConditionResultMatchService.getMatchResult("T2 and T1 or T3", r));
        assertTrue(RuleConditionResultMatchService.getMatchResult("T1 or T2 and T3", r));
        assertFalse(RuleConditionResultMatchService.getMatchResult("T2 and T3 or T2", r));
        // T1 must not be substituted inside T10..T12
        for (int i = 4; i <= 12; i++) {
            r.put("T" + i, true);
        }
        r.put("T1", false);
        // With T1 false, the names T10 to T12 must be looked up whole. Replacing a T1 prefix
        // inside them would break this true result.
        assertTrue(RuleConditionResultMatchService.getMatchResult("T10 and T11 and T12", r));
        assertFalse(RuleConditionResultMatchService.getMatchResult("T12 and T1", r));
    }
}
