/*
 * Tests the rule-condition validator, which parses a condition JSON holding a condition list and
 * an expression list and returns the tokenised rule. It collects one message per fault in
 * condition order. It also reports bracket counts, stray tokens and names missing from the list. A
 * separate check tells which operators need a value.
 */
package kd.wtc.wtbs.business.rulecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.wtc.wtbs.business.daterange.access.AccessDto;

public class ConditionValidateServiceTest {

    /** conds: name, param, paramType, operators, valueType, value (null = absent). */
    private static String rule(String express, String[]... conds) {
        // c collects the condition objects and e the expression-list entries, one name each,
        // comma-joined.
        StringBuilder c = new StringBuilder();
        StringBuilder e = new StringBuilder();
        for (String[] x : conds) {
            c.append(c.length() == 0 ? "" : ",").append("{\"name\":\"").append(x[0]).append('"');
            String[] keys = {"param", "paramType", "operators", "valueType", "value"};
            for (int i = 0; i < keys.length; i++) {
                // A null field is left out of the JSON altogether, which is how these tests model
                // an unconfigured setting.
                if (x[i + 1] != null) {
                    c.append(",\"").append(keys[i]).append("\":\"").append(x[i + 1]).append('"');
                }
            }
            c.append('}');
            e.append(e.length() == 0 ? "" : ",").append("{\"name\":\"").append(x[0]).append("\"}");
        }
        return "{\"conditionExpressStr\":\"" + express + "\",\"conditionList\":[" + c + "],\"conditionExpressList\":[" + e + "]}";
    }

    @Test
    public void validRuleHasNoMessageAndEachFaultIsNamed() {
        String[] hours = {"T1", "p.wtp_x.hours", "number", ">", "2", "8.5"};
        // "0d" needs no value, so the date condition passes without a value type or value.
        String[] day = {"T2", "p.wtp_x.day", "date", "0d", null, null};
        String[] org = {"T3", "p.wtp_x.org", "dynamicObject", "in", "2", "1,2"};
        assertEquals(Collections.emptyList(), ConditionValidateService.validCondition(rule("( T1 and T2 ) or T3", hours, day, org)).getMsgList());
        AccessDto dto = ConditionValidateService.getRuleConditionInfo(rule("T1 or T2", hours, day));
        // Tokens alternate operand and operator, so "T1 or T2" puts T1 at index 0 and T2 at index
        // 2.
        assertEquals(Arrays.asList("T1", "T2"), Arrays.asList(dto.getConditionExpressToken()[0], dto.getConditionExpressToken()[2]));

        // Each condition breaks exactly one rule, in turn: no param, no operator, value type "0",
        // a blank value, and a non-numeric value for a number.
        List<String> msgs = ConditionValidateService.validCondition(rule("T1 and T2 and T3 and T4 and T5",
                new String[]{"T1", null, "string", "==", "2", "a"},
                new String[]{"T2", "p.wtp_x.a", "string", null, "2", "a"},
                new String[]{"T3", "p.wtp_x.b", "string", "==", "0", "a"},
                new String[]{"T4", "p.wtp_x.c", "string", "==", "2", " "},
                new String[]{"T5", "p.wtp_x.d", "number", "<", "2", "x1"})).getMsgList();
        assertEquals(Arrays.asList("请配置条件T1的参数。", "请配置条件T2的比较符。", "请配置条件T3的值类型。",
                "请配置条件T4的值。", "条件T5的值必须是数字。"), msgs);
        // Eleven decimal places exceed the ten allowed, and a very large integer yields a single
        // message.
        assertEquals(Arrays.asList("条件T1的值的小数位数最多10位。"), ConditionValidateService.validCondition(rule("T1",
                new String[]{"T1", "p.wtp_x.d", "number", "<", "2", "1.12345678901"})).getMsgList());
        assertEquals(1, ConditionValidateService.validCondition(rule("T1",
                new String[]{"T1", "p.wtp_x.d", "number", "<", "2", "99999999999999999999"})).getMsgList().size());

        assertEquals(Arrays.asList("条件逻辑表达式括号个数不匹配。"),
                ConditionValidateService.validCondition(rule("( T1 and T2", hours, day)).getMsgList());
        // A token that is no condition name yields both a general expression message and one
        // naming the token.
        assertEquals(Arrays.asList("条件逻辑表达式配置错误。", "条件逻辑表达式中存在无效字符X1。"),
                ConditionValidateService.validCondition(rule("T1 and X1", hours, day)).getMsgList());
        assertEquals(Arrays.asList("获取条件T9失败，请先删除后再重新配置。"),
                ConditionValidateService.validCondition(rule("T1 or T9", hours, day)).getMsgList());
        assertEquals(Arrays.asList("请配置条件部分。"), ConditionValidateService.validCondition("").getMsgList());
        // An empty string is an error unless the second argument is true.
        assertTrue(ConditionValidateService.validCondition("", true).getMsgList().isEmpty());
    }

    @Test
    public void operatorsThatNeedNoValue() {
        // Null checks and relative date operators, including ranges and one-sided forms, need no
        // value. Comparisons, in, contains, "<dom" and even the empty operator do need one.
        for (String op : new String[]{"is_null", "is_not_null", "0d", "-1d", "1w", "-1m", "0q", "1y", "-3~0m", "0~3m", "<=0d", ">=0d"}) {
            assertFalse(op, ConditionValidateService.isNeedValue(op));
        }
        for (String op : new String[]{"==", "in", "<", "contains", "<dom", ""}) {
            assertTrue(op, ConditionValidateService.isNeedValue(op));
        }
    }
}
