/*
 * Tests JudgeConditionService. It parses a JSON scheme into a RuleConditionInfo, evaluates it in
 * memory against maps of field values keyed by row id, and builds a QFilter from it for a database
 * query. This test's scheme helper handles brackets and always writes a value, so the is_null case
 * passes an empty one.
 */
package kd.wtc.wtbs.business.personfilter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import static kd.wtc.wtbs.business.StoreRows.save;

public class JudgeConditionServiceTest {

    private static String scheme(String express, String[]... conds) {
        StringBuilder c = new StringBuilder();
        for (String[] x : conds) {
            c.append(c.length() == 0 ? "" : ",").append(String.format(
                    "{\"name\":\"%s\",\"param\":\"%s\",\"paramType\":\"%s\",\"operators\":\"%s\",\"value\":\"%s\"}",
                    x[0], x[1], x[2], x[3], x[4]));
        }
        StringBuilder e = new StringBuilder();
        String[] tokens = express.split(" ");
        // Example: "(T1 or T2) and T3" splits into "(T1", "or", "T2)", "and", "T3". "(T1" gives
        // leftBracket "(", name T1 and logical or; "T2)" gives rightBracket ")" and logical and;
        // T3 gets an empty logical.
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

    @Test
    public void judgesDataByBothEngines() {
        // Rule: (grade in A,B or org == 5) and hours > 8.
        RuleConditionInfo info = JudgeConditionService.getRuleCondition(scheme("(T1 or T2) and T3",
                new String[]{"T1", "wtp_x.Grade", "enum", "in", "A,B"},
                new String[]{"T2", "wtp_x.org", "dynamicObject", "==", "5"},
                new String[]{"T3", "wtp_x.hours", "number", ">", "8"}));
        LinkedHashMap<Long, Map<String, Object>> datas = new LinkedHashMap<>();
        // Reading Grade, row 1 (B, 10 hours) and row 2 (org 5, 9 hours) pass, row 3 fails with
        // hours 8, and row 4 fails both grade and org. Reading grade, every row has C, so only row
        // 2 passes through its org.
        datas.put(1L, row("B", 9L, 10));
        datas.put(2L, row("C", 5L, 9));
        datas.put(3L, row("A", 5L, 8));
        datas.put(4L, row("C", 6L, 20));
        // judgeOriginalParam reads the params as written (wtp_x.Grade); judge reads them lower-cased
        assertEquals(Arrays.asList(1L, 2L), JudgeConditionService.judgeOriginalParam(datas, info).getMatchedList());
        assertEquals(Arrays.asList(2L), JudgeConditionService.judge(datas, info).getMatchedList());
        // judgeByData matches a single row against a scheme JSON keyed by id, and 9 hours
        // satisfies <= 9.
        assertTrue(JudgeConditionService.judgeByData(new LinkedHashMap<>(Collections.singletonMap(9L,
                scheme("T1", new String[]{"T1", "wtp_x.hours", "number", "<=", "9"}))), row("A", 0L, 9)).isMatched());
        try {
            // A null condition info is refused with a KDBizException.
            JudgeConditionService.judge(datas, null);
            fail();
        } catch (KDBizException e) {
            assertEquals("accessDto should not be null", e.getMessage());
        }
    }

    @Test
    public void emptyValueOfIsNullConditionBuildsFilter() {
        RequestContext.get().setCurrUserId(1L);
        // One person without an org and one with org 101.
        long noOrg = save("wtp_attendperson", "number", "N1").getLong("id");
        long withOrg = save("wtp_attendperson", "number", "N2", "org", 101L).getLong("id");
        // T2 limits the query to these two rows, and is_null with an empty value keeps only the
        // row without an org.
        RuleConditionInfo info = JudgeConditionService.getRuleCondition(scheme("T1 and T2",
                new String[]{"T1", "wtp_attendperson.org", "dynamicObject", "is_null", ""},
                new String[]{"T2", "wtp_attendperson.id", "dynamicObject", "in", noOrg + "," + withOrg}));
        // packageQFilter builds filters for the conditions, and parseQFilter combines them
        // following the expression string.
        QFilter f = JudgeConditionService.parseQFilter(JudgeConditionService.packageQFilter(info, "wtp_attendperson"),
                info.getConditionExpressStr());
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_attendperson").query("id", new QFilter[]{f});
        assertEquals(1, rows.length);
        assertEquals(noOrg, rows[0].getLong("id"));
    }

    /**
     * Each row carries both casings: wtp_x.Grade holds the given grade while wtp_x.grade is always
     * C, which makes the two judge methods disagree.
     */
    private static Map<String, Object> row(String grade, long org, int hours) {
        Map<String, Object> m = new HashMap<>();
        m.put("wtp_x.Grade", grade);
        m.put("wtp_x.grade", "C");
        m.put("wtp_x.org", org);
        m.put("wtp_x.hours", hours);
        return m;
    }
}
