/*
 * Decides which records or rule IDs satisfy a rule condition, and turns conditions into QFilter
 * objects. judge, judgeOriginalParam and judgeByData pass each data map and condition list to
 * parseAndJudge. There, JudgeConditionHelper records a Boolean per condition, getExpressStr joins
 * those Booleans into a text expression with brackets and & or |, and
 * WTCBooleanPareUtils.dealBrackets evaluates it. Passing IDs are collected and wrapped by
 * packageJudgeResult. checkConfigJson validates a condition JSON, packageQFilter builds one
 * QFilter per condition name, and parseQFilter combines such filters by a T-numbered pattern using
 * a stack.
 */
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * Description 判断条件服务类
 */
public class JudgeConditionService {
    private static final Log LOG = LogFactory.getLog(JudgeConditionService.class);

    /**
     * Translates RuleOperatorEnum values into the operator strings that packageQFilter hands to
     * QFilter; an operator outside these six gets null from get.
     */
    private static Map<String, String> operatorMap = Maps.newHashMapWithExpectedSize(6);
    static {
        operatorMap.put(RuleOperatorEnum.EQUAL.getValue(), "=");
        operatorMap.put(RuleOperatorEnum.NOT_EQUAL.getValue(), "!=");
        operatorMap.put(RuleOperatorEnum.IN.getValue(), "in");
        operatorMap.put(RuleOperatorEnum.NOT_IN.getValue(), "not in");
        operatorMap.put(RuleOperatorEnum.IS_NULL.getValue(), "is null");
        operatorMap.put(RuleOperatorEnum.IS_NOT_NULL.getValue(), "is not null");
    }

    /**
     * Evaluates one condition set against every record in datas, in the map's iteration order,
     * using JudgeConditionHelper.judgeCondition, so matching IDs come out in that order. A null
     * accessDto is logged and rejected with KDBizException before any record is read.
     */
    public static JudgeResult judge(LinkedHashMap<Long, Map<String, Object>> datas, RuleConditionInfo accessDto) {
        if (accessDto == null) {
            LOG.error("JudgeConditionService_judge accessDto should not be null");
            throw new KDBizException("accessDto should not be null");
        }
        List<Long> mathedList = Lists.newArrayList();
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        Set<Map.Entry<Long, Map<String, Object>>> entries = datas.entrySet();
        for (Map.Entry<Long, Map<String, Object>> entry : entries) {
            Long id = entry.getKey();
            Map<String, Object> params = entry.getValue();
            parseAndJudge(params, mathedList, id, accessDto, conditionList, Boolean.TRUE.booleanValue());
        }
        return packageJudgeResult(mathedList);
    }

    /**
     * Same as judge, except that passing false to parseAndJudge makes each condition go through
     * judgeConditionOriginalParam.
     */
    public static JudgeResult judgeOriginalParam(LinkedHashMap<Long, Map<String, Object>> datas,
        RuleConditionInfo accessDto) {
        if (accessDto == null) {
            LOG.error("JudgeConditionService_judge accessDto should not be null");
            throw new KDBizException("accessDto should not be null");
        }
        List<Long> mathedList = Lists.newArrayList();
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        Set<Map.Entry<Long, Map<String, Object>>> entries = datas.entrySet();
        for (Map.Entry<Long, Map<String, Object>> entry : entries) {
            Long id = entry.getKey();
            Map<String, Object> params = entry.getValue();
            parseAndJudge(params, mathedList, id, accessDto, conditionList,Boolean.FALSE.booleanValue());
        }
        return packageJudgeResult(mathedList);
    }

    /**
     * The reverse of judge: one data map is tested against many conditions, each a JSON string
     * keyed by its own ID, and the matching condition IDs are returned. A string that fails to
     * parse gives null from getRuleCondition and is skipped, so it never matches.
     */
    public static JudgeResult judgeByData(LinkedHashMap<Long, String> conditions, Map<String, Object> data) {
        List<Long> mathedList = Lists.newArrayList();
        conditions.forEach((id, condition) -> {
            RuleConditionInfo accessDto = JudgeConditionService.getRuleCondition(condition);
            if (accessDto == null) {
                return;
            }
            List<ConditionInfo> conditionList = accessDto.getConditionList();
            parseAndJudge(data, mathedList, id, accessDto, conditionList,Boolean.TRUE.booleanValue());
        });

        return packageJudgeResult(mathedList);
    }

    /**
     * Shorthand for the six-argument form with isIgnoreUpCsByParam set to true.
     */
    public static void parseAndJudge(Map<String, Object> data, List<Long> mathedList, Long id,
        RuleConditionInfo accessDto, List<ConditionInfo> conditionList) {
        parseAndJudge(data, mathedList, id, accessDto, conditionList,Boolean.TRUE.booleanValue());
    }

    /**
     * Appends id to mathedList when the conditions hold for data; the caller shares that list
     * across calls and it is only ever appended to. isIgnoreUpCsByParam picks judgeCondition
     * (true) or judgeConditionOriginalParam (false) to fill resultMap.
     */
    public static void parseAndJudge(Map<String, Object> data, List<Long> mathedList, Long id,
        RuleConditionInfo accessDto, List<ConditionInfo> conditionList,boolean isIgnoreUpCsByParam) {
        Map<String, Boolean> resultMap = Maps.newHashMapWithExpectedSize(data.size());
        // A null or empty condition list counts as a match, and no expression is built.
        if (conditionList == null || conditionList.size() == 0) {
            // 没有条件默认成功
            mathedList.add(id);
            return;
        }
        if (isIgnoreUpCsByParam){
            conditionList.forEach(conditionDto -> {
                JudgeConditionHelper.judgeCondition(data,resultMap,conditionDto);
            });
        }else {
            conditionList.forEach(conditionDto -> {
                JudgeConditionHelper.judgeConditionOriginalParam(data,resultMap,conditionDto);
            });
        }
        // resultMap must be filled first, because getExpressStr reads each expression name from
        // it.
        StringBuilder expressStr = JudgeConditionService.getExpressStr(resultMap, accessDto.getConditionExpressList());
        // If dealBrackets throws, the error is logged and id is left out, so a malformed
        // expression counts as no match and the caller's loop over other records goes on.
        try {
            if (WTCBooleanPareUtils.dealBrackets(String.valueOf(expressStr))) {
                mathedList.add(id);
            }
        } catch (Exception e) {
            LOG.error("JudgeConditionService dealBrackets error id:{},expressStr:{},error{}", id, expressStr, e);
        }
    }

    /**
     * Behaves like parseAndJudge with isIgnoreUpCsByParam false.
     */
    public static void parseAndJudgeOriginalParam(Map<String, Object> data, List<Long> mathedList, Long id,
        RuleConditionInfo accessDto, List<ConditionInfo> conditionList) {
        Map<String, Boolean> resultMap = Maps.newHashMapWithExpectedSize(data.size());
        if (conditionList == null || conditionList.size() == 0) {
            // 没有条件默认成功
            mathedList.add(id);
            return;
        }
        conditionList.forEach(conditionDto -> {
            JudgeConditionHelper.judgeConditionOriginalParam(data,resultMap,conditionDto);
        });
        StringBuilder expressStr = JudgeConditionService.getExpressStr(resultMap, accessDto.getConditionExpressList());
        try {
            if (WTCBooleanPareUtils.dealBrackets(String.valueOf(expressStr))) {
                mathedList.add(id);
            }
        } catch (Exception e) {
            LOG.error("JudgeConditionService dealBrackets error id:{},expressStr:{},error{}", id, expressStr, e);
        }
    }

    /**
     * matched is true exactly when at least one ID was collected; matchedList is set only in that
     * case.
     */
    private static JudgeResult packageJudgeResult(List<Long> mathedList) {
        JudgeResult judgeResult = new JudgeResult();
        if (mathedList.size() > 0) {
            judgeResult.setMatched(true);
            judgeResult.setMatchedList(mathedList);
        } else {
            judgeResult.setMatched(false);
        }
        return judgeResult;
    }

    /**
     * 拼接逻辑表达式
     *
     * @param resultMap            判定结果Map
     * @param conditionExpressList 逻辑表达式List
     */
    public static StringBuilder getExpressStr(Map<String, Boolean> resultMap,
        List<ConditionExpressInfo> conditionExpressList) {
        StringBuilder sb = new StringBuilder();
        for (ConditionExpressInfo conditionExpressInfo : conditionExpressList) {
            String leftBracket = conditionExpressInfo.getLeftBracket();
            String name = conditionExpressInfo.getName();
            String rightBracket = conditionExpressInfo.getRightBracket();
            String logical = conditionExpressInfo.getLogical();
            if (WTCStringUtils.isNotEmpty(leftBracket)) {
                sb.append(leftBracket);
            }
            // A name with no result counts as false. Example: entries c1 with left "(" and logical
            // "and", c2 with right ")" and logical "or", then c3, where c1 is true, c2 false and
            // c3 absent, give "(true&false)|false".
            Boolean result = resultMap.get(name);
            if (result == null) {
                result = Boolean.FALSE;
            }
            sb.append(result);
            if (WTCStringUtils.isNotEmpty(rightBracket)) {
                sb.append(rightBracket);
            }
            // Spaces are stripped from the connective; "and" becomes '&' and any other non-empty
            // value becomes '|'. An empty connective, as on a last entry, adds nothing.
            if (WTCStringUtils.isNotEmpty(logical)) {
                logical = logical.replaceAll(" ", "");
                if (WTCStringUtils.equals("and", logical)) {
                    sb.append('&');
                } else {
                    sb.append('|');
                }
            }
        }
        return sb;
    }

    /**
     * Returns a map whose isSucess entry is false, with a localized errorMsg, when the JSON cannot
     * be parsed or fails a check; otherwise it holds only isSucess true.
     */
    public static Map<String, Object> checkConfigJson(String configJson) {
        Map<String, Object> resMap = Maps.newHashMap();
        resMap.put("isSucess", Boolean.TRUE);
        boolean checkRes = true;
        try {
            RuleConditionInfo accessDto = SerializationUtils
                .fromJsonString(configJson, RuleConditionInfo.class);
            List<ConditionExpressInfo> conditionExpressList = accessDto.getConditionExpressList();
            List<ConditionInfo> conditionList = accessDto.getConditionList();

            for (ConditionInfo conditionDto : conditionList) {
                String value = conditionDto.getValue();
                String param = conditionDto.getParam();
                String operators = conditionDto.getOperators();
                // Is-null and is-not-null operators need only a param, while every other operator
                // needs value, param and operators all non-empty. The first failing condition of
                // the second kind ends the loop; a failing null check just records the failure.
                boolean needCheckNull = RuleOperatorEnum.IS_NULL.getValue().equals(operators)
                    || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(operators);
                boolean emptyCheck = HRStringUtils.isEmpty(value) || HRStringUtils.isEmpty(param) || HRStringUtils.isEmpty(operators);
                if (needCheckNull && HRStringUtils.isEmpty(param)) {
                    checkRes = false;
                }else if (!needCheckNull && emptyCheck) {
                    checkRes = false;
                    break;
                }
            }
            // Left brackets may hold only '(' and spaces, right brackets only ')' and spaces,
            // checked character by character; break leaves only the character loop.
            for (ConditionExpressInfo expressType : conditionExpressList) {
                String leftBracket = expressType.getLeftBracket();
                if (HRStringUtils.isNotEmpty(leftBracket)) {
                    for (int i = 0; i < leftBracket.length(); i++) {
                        if (leftBracket.charAt(i) != '(' && leftBracket.charAt(i) != ' ') {
                            // 左括号中有非括号或空格，结构校验不通过
                            checkRes = false;
                            break;
                        }
                    }
                }
                String rightBracket = expressType.getRightBracket();
                if (HRStringUtils.isNotEmpty(rightBracket)) {
                    for (int i = 0; i < rightBracket.length(); i++) {
                        if (rightBracket.charAt(i) != ')' && rightBracket.charAt(i) != ' ') {
                            // 右括号中有非括号或空格，结构校验不通过
                            checkRes = false;
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, such as a parse failure or a null list, marks the configuration
            // invalid instead of propagating.
            LOG.error("JsonProcessingException:", e);
            checkRes = false;
        }
        if (!checkRes) {
            resMap.put("isSucess", Boolean.FALSE);
            resMap.put("errorMsg", ResManager.loadKDString("条件项不完整或条件逻辑表达式无法识别，请修改。",
                "JudgeConditionService_0", "wtc-wtbs-business", new Object[0]));
        }
        return resMap;
    }

    /**
     * 根据条件信息生成QFilter
     *
     * @param accessDto 条件信息
     * @param prefix  prefix
     */
    public static Map<String, QFilter> packageQFilter(RuleConditionInfo accessDto, String prefix) {
        List<ConditionInfo> conditionList = accessDto.getConditionList();

        Map<String, QFilter> map = Maps.newHashMapWithExpectedSize(conditionList.size());
        conditionList.forEach(condition -> {
            String name = condition.getName();
            String param = condition.getParam();
            // 截取去掉前缀后的字段名
            String paramNoPrefix = param.substring(prefix.length() + 1);
            String operators = condition.getOperators();
            String value = condition.getValue();

            QFilter qFilter;
            // In and not in take a comma-separated ID list, so "1,2" becomes [1L, 2L]; a
            // non-numeric part throws NumberFormatException.
            if (operators.equals(RuleOperatorEnum.IN.getValue()) || operators.equals(RuleOperatorEnum.NOT_IN.getValue())) {
                String[] ids = value.split(",");
                List<Long> idOfLong = new ArrayList<>(ids.length);
                Arrays.stream(ids).forEach(id -> idOfLong.add(Long.parseLong(id)));
                qFilter = new QFilter(paramNoPrefix, operatorMap.get(operators), idOfLong);
            } else {
                // An empty value, as with is null or is not null, is passed unchanged; any other
                // value must parse as a long.
                if (HRStringUtils.isEmpty(value)) {
                    qFilter = new QFilter(paramNoPrefix, operatorMap.get(operators), value);
                }else {
                    qFilter = new QFilter(paramNoPrefix, operatorMap.get(operators), Long.parseLong(value));
                }

            }
            // Keyed by condition name, so a later condition with the same name replaces the
            // earlier filter.
            map.put(name, qFilter);
        });
        return map;

    }

    /**
     * Returns null instead of throwing when the JSON cannot be parsed; the failure is only logged
     * as a warning.
     */
    public static RuleConditionInfo getRuleCondition(String conditionJson) {
        RuleConditionInfo accessDto = null;
        try {
            accessDto = SerializationUtils.fromJsonString(conditionJson, RuleConditionInfo.class);
        } catch (Exception e) {
            LOG.warn("JsonProcessingException", e);
        }
        return accessDto;
    }

    /**
     * Combines filters by a pattern of T-plus-digits tokens joined by and, or and brackets.
     * Operators and '(' are pushed as they come. pushQFilter folds an operand into the one before
     * it when '&' is on top, so and binds tighter than or. A ')' ORs everything back to its '('
     * and pushes the group the same way. Returns null when no filter remains.
     */
    public static QFilter parseQFilter(Map<String, QFilter> params, String pattern) {
        // 将and 或者 or转换为 & |
        String str = pattern.replace(" ", "").replace("and", "&").replace("or", "|");
        char[] charArr = str.toCharArray();
        Stack<Object> stack = new Stack<>();
        int idx = 0, len = charArr.length;
        while (idx < len) {
            char cc = charArr[idx];
            if (cc == '|' || cc == '&' || cc == '(') {
                stack.add(cc);
                idx++;
            } else if (cc == 'T') {
                int tEnd = findTEnd(charArr, idx);
                QFilter qFilter = params.get(new String(charArr, idx, tEnd - idx));
                // 针对&&做特殊处理
                pushQFilter(stack, qFilter);
                idx = tEnd;
            } else if (cc == ')') {
                // Popped filters land in tmp reversed, so popping tmp ORs them in their original
                // left-to-right order; '|' characters are dropped and the '(' ends the scan.
                Stack<QFilter> tmp = new Stack<>();
                while (!stack.isEmpty()) {
                    Object pop = stack.pop();
                    if (pop instanceof Character) {
                        if ((char)pop == '(') {
                            break;
                        }
                    } else {
                        tmp.add((QFilter)pop);
                    }
                }
                QFilter qFilter = null;
                while (!tmp.isEmpty()) {
                    qFilter = qFilter == null ? tmp.pop() : qFilter.or(tmp.pop());
                }
                pushQFilter(stack, qFilter);
                idx++;
            } else {
                // Any other character, such as a stray digit, is skipped.
                idx++;
            }
        }
        // What remains is ORed in stack order, with '|' characters dropped. Example: "T1 or T2 and
        // (T3 or T4)" leaves T1, '|' and T2 and (T3 or T4), giving T1 or (T2 and (T3 or T4)).
        List<QFilter> allQFilter = stack.stream().filter(obj -> {
            return (obj instanceof QFilter);
        }).map(qFilter -> {
            return (QFilter)qFilter;
        }).collect(Collectors.toList());
        QFilter res = null;
        for (QFilter qFilter : allQFilter) {
            if (res == null) {
                res = qFilter;
            } else {
                res.or(qFilter);
            }
        }
        return res;
    }

    private static void pushQFilter(Stack<Object> stack, QFilter qFilter) {
        // 针对&&做特殊处理
        if (!stack.isEmpty()) {
            Character peek = (Character)stack.peek();
            if (peek == '&') {
                stack.pop();
                qFilter = ((QFilter)stack.pop()).and(qFilter);
            }
        }
        stack.add(qFilter);
    }

    /**
     * 找到T1这样的结束位置.
     **/
    private static int findTEnd(char[] arr, int beginIdx) {
        // Returns the index just past the digits after 'T': for "T12&" starting at 0 it returns 3,
        // and a T with no digits gives beginIdx + 1.
        int end = beginIdx + 1;
        while (end < arr.length && arr[end] >= '0' && arr[end] <= '9') {
            end++;
        }
        return end;
    }
}
