/*
 * Evaluates JSON rule conditions against parameter maps, and turns condition expressions into
 * query filters. Each judge entry point parses the JSON into a RuleConditionInfo and then calls
 * parseAndJudge once per record. parseAndJudge scores every condition into a name-to-boolean map.
 * getExpressStr then rewrites the expression list as a string of true/false values, brackets, '&'
 * and '|', and WTCBooleanPareUtils evaluates that string. Ids that evaluate true are collected in
 * input order and wrapped by packageJudgeResult; checkConfigJson validates a configuration up
 * front, and parseQFilter builds a QFilter from an expression such as "T1 and (T2 or T3)".
 */
package kd.wtc.wtbs.business.match;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionHelper;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.business.personfilter.utils.WTCBooleanPareUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class MatchServiceImpl implements MatchService {

    private static final Log LOG = LogFactory.getLog(MatchServiceImpl.class);

    @Override
    public JudgeResult judge(LinkedHashMap<Long, Map<String, Object>> datas, String conditionConf) {
        // Empty input or an unparseable configuration yields null, not an unmatched result, so
        // callers have to tell null apart from matched=false.
        if (datas == null || datas.size() == 0) {
            return null;
        }
        RuleConditionInfo accessDto = getRuleCondition(conditionConf);
        if (accessDto == null) {
            return null;
        }
        // Matched ids are appended in the LinkedHashMap's iteration order, so the result keeps the
        // order of the input records.
        List<Long> mathedList = Lists.newArrayList();
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        Set<Map.Entry<Long, Map<String, Object>>> entries = datas.entrySet();
        for (Map.Entry<Long, Map<String, Object>> entry : entries) {
            Long id = entry.getKey();
            Map<String, Object> params = entry.getValue();
            parseAndJudge(params, mathedList, id, accessDto, conditionList);
        }
        // 组装返回值
        return packageJudgeResult(mathedList);
    }

    @Override
    public JudgeResult judgeBySingle(Map<String, Object> data, String conditionConf) {
        if (data == null || data.size() == 0) {
            return null;
        }
        RuleConditionInfo accessDto = getRuleCondition(conditionConf);
        if (accessDto == null) {
            return null;
        }
        List<Long> mathedList = Lists.newArrayList();
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        // A single record has no id of its own, so 0 stands in for it; when it matches, the
        // matched list is [0].
        Long id = 0L;
        parseAndJudge(data, mathedList, id, accessDto, conditionList);
        // 组装返回值
        return packageJudgeResult(mathedList);
    }

    @Override
    public JudgeResult judgeByData(LinkedHashMap<Long, String> conditions, Map<String, Object> data) {
        List<Long> mathedList = Lists.newArrayList();
        // Each configuration is parsed on its own. One that fails to parse is skipped, after
        // getRuleCondition logs a warning, and the remaining conditions are still judged against
        // the same data.
        conditions.forEach((id, conditionConfig) -> {
            RuleConditionInfo accessDto = getRuleCondition(conditionConfig);
            if (accessDto == null) {
                return;
            }
            List<ConditionInfo> conditionList = accessDto.getConditionList();
            parseAndJudge(data, mathedList, id, accessDto, conditionList);
        });
        // 组装返回值
        return packageJudgeResult(mathedList);
    }

    @Override
    public QFilter buildQFilterByCondition(RuleConditionInfo accessDto, String prefix) {
        // Filters are built per condition by JudgeConditionService and then combined according to
        // the expression string of the same dto.
        Map<String, QFilter> map = JudgeConditionService.packageQFilter(accessDto, prefix);
        return JudgeConditionService.parseQFilter(map, accessDto.getConditionExpressStr());
    }

    /**
     * 解析条件，执行判断条件
     *
     * @param data          HashMap<param, value>
     * @param mathedList    满足条件的id
     * @param id            key
     * @param accessDto     解析后json
     * @param conditionList json-dto类型list
     */
    public void parseAndJudge(Map<String, Object> data, List<Long> mathedList, Long id, RuleConditionInfo accessDto,
                               List<ConditionInfo> conditionList) {
        // JudgeConditionHelper fills this map with one boolean per condition, and getExpressStr
        // reads it back by the names in the expression list.
        Map<String, Boolean> resultMap = Maps.newHashMapWithExpectedSize(data.size());
        // A configuration without conditions matches every record unconditionally.
        if (conditionList == null || conditionList.size() == 0) {
            mathedList.add(id);
            return;
        }
        // 每一个条件处理得到满足条件或者不满足条件的结果
        conditionList.forEach(conditionDto -> JudgeConditionHelper.judgeCondition(data, resultMap, conditionDto));
        StringBuilder expressStr = getExpressStr(resultMap, accessDto.getConditionExpressList());
        // An evaluation error is logged and leaves this id unmatched, so one bad expression does
        // not stop the remaining records from being judged.
        try {
            if (WTCBooleanPareUtils.dealBrackets(String.valueOf(expressStr))) {
                mathedList.add(id);
            }
        } catch (Exception e) {
            LOG.error("JudgeConditionService dealBrackets error id:{},expressStr:{},error{}", id, expressStr, e);
        }
    }

    /**
     * 封装判断结果
     *
     * @param mathedList 满足条件的List
     * @return 返回值
     */
    private static JudgeResult packageJudgeResult(List<Long> mathedList) {
        JudgeResult judgeResult = new JudgeResult();
        // The matched list is attached only when it is non-empty; with no match the result carries
        // only matched=false.
        if (mathedList.size() > 0) {
            judgeResult.setMatched(true);
            judgeResult.setMatchedList(mathedList);
        } else {
            judgeResult.setMatched(false);
        }
        return judgeResult;
    }

    /**
     * 拼装、抽取逻辑表达式
     *
     * @param resultMap 满足条件的数据
     * @param conditionExpressList 条件逻辑
     * @return 逻辑表达式
     */
    public static StringBuilder getExpressStr(Map<String, Boolean> resultMap,
                                               List<ConditionExpressInfo> conditionExpressList) {
        // Example: entries ("(",T1,"",and), ("",T2,")",or) and ("",T3,"","") with T1=true and
        // T2=false, and T3 absent from the map, produce "(true&false)|false".
        StringBuilder sb = new StringBuilder();
        for (ConditionExpressInfo conditionExpressInfo : conditionExpressList) {
            String leftBracket = conditionExpressInfo.getLeftBracket();
            String name = conditionExpressInfo.getName();
            String rightBracket = conditionExpressInfo.getRightBracket();
            String logical = conditionExpressInfo.getLogical();
            if (WTCStringUtils.isNotEmpty(leftBracket)) {
                sb.append(leftBracket);
            }
            Boolean result = resultMap.get(name);
            // A name with no computed result counts as false, so the expression stays well formed
            // even when a condition was never scored.
            if (result == null) {
                result = false;
            }
            sb.append(result);
            if (WTCStringUtils.isNotEmpty(rightBracket)) {
                sb.append(rightBracket);
            }
            // Spaces are stripped before the comparison, and every connector other than "and"
            // becomes '|'.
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
     * 检查人群条件json是否存在问题
     *
     * @param checkData 校验的json数据
     * @return 返回的结果
     */
    public static Map<String, Object> checkConfigJson(String checkData) {
        // The map always holds "isSucess"; "errorMsg" is added only when a check fails.
        Map<String, Object> resMap = Maps.newHashMap();
        resMap.put("isSucess", true);
        boolean checkRes = true;
        try {
            RuleConditionInfo accessDto = SerializationUtils.fromJsonString(checkData, RuleConditionInfo.class);
            List<ConditionExpressInfo> conditionExpressList = accessDto.getConditionExpressList();
            List<ConditionInfo> conditionList = accessDto.getConditionList();
            for (ConditionInfo conditionDto : conditionList) {
                String value = conditionDto.getValue();
                String param = conditionDto.getParam();
                String operators = conditionDto.getOperators();
                // IS_NULL and IS_NOT_NULL need only a param. Every other operator needs value,
                // param and operators to be present, and the first incomplete condition ends the
                // scan.
                boolean needCheckNull = RuleOperatorEnum.IS_NULL.getValue().equals(operators) || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(operators);
                boolean emptyCheck = HRStringUtils.isEmpty(value) || HRStringUtils.isEmpty(param) || HRStringUtils.isEmpty(operators);
                if(needCheckNull && HRStringUtils.isEmpty(param)){
                    checkRes = false;
                } else if (!needCheckNull && emptyCheck){
                    checkRes = false;
                    break;
                }
            }
            // Left brackets may contain only '(' and spaces, and right brackets only ')' and
            // spaces; "( (" passes but "(x" fails. The break leaves only the character loop, but
            // checkRes stays false.
            for (ConditionExpressInfo expressType : conditionExpressList) {
                String leftBracket = expressType.getLeftBracket();
                if (HRStringUtils.isNotEmpty(leftBracket)) {
                    for (int i = 0; i < leftBracket.length(); i++) {
                        if (leftBracket.charAt(i) != '(' && leftBracket.charAt(i) != ' ') {
                            checkRes = false;
                            break;
                        }
                    }
                }
                String rightBracket = expressType.getRightBracket();
                if (HRStringUtils.isNotEmpty(rightBracket)) {
                    for (int i = 0; i < rightBracket.length(); i++) {
                        if (rightBracket.charAt(i) != ')' && rightBracket.charAt(i) != ' ') {
                            checkRes = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, or a condition or expression list that is null after parsing, ends
            // up here and marks the configuration invalid.
            LOG.error("JsonProcessingException:", e);
            checkRes = false;
        }
        if (!checkRes) {
            resMap.put("isSucess", false);
            resMap.put("errorMsg", ResManager.loadKDString("条件项不完整或条件逻辑表达式无法识别，请修改。", "JudgeConditionService_0", "wtc-wtbs-business"));
        }
        return resMap;
    }


    @Override
    public RuleConditionInfo getRuleCondition(String conditionConfig) {
        // A parse failure is logged as a warning and returns null, which the judge methods treat
        // as an unusable configuration.
        RuleConditionInfo accessDto = null;
        try {
            accessDto = SerializationUtils.fromJsonString(conditionConfig, RuleConditionInfo.class);
        } catch (Exception e) {
            LOG.warn("JsonProcessingException", e);
        }
        return accessDto;
    }

    @Override
    public JudgeResult judgeForCycle(LinkedHashMap<Long, Map<String, Object>> datas, RuleConditionInfo accessDto) {
        // Takes an already parsed condition, so the JSON is not parsed again. Otherwise it behaves
        // like judge, including returning null for empty input.
        if (datas == null || datas.size() == 0 || accessDto == null) {
            return null;
        }
        List<Long> mathedList = Lists.newArrayList();
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        Set<Map.Entry<Long, Map<String, Object>>> entries = datas.entrySet();
        for (Map.Entry<Long, Map<String, Object>> entry : entries) {
            Long id = entry.getKey();
            Map<String, Object> params = entry.getValue();
            parseAndJudge(params, mathedList, id, accessDto, conditionList);
        }
        // 组装返回值
        return packageJudgeResult(mathedList);
    }

    /**
     * 根据逻辑表达式，组合各条件的过滤器
     *
     * @param params  QFilter集合
     * @param pattern 逻辑表达式
     * @return 过滤器
     */
    public static QFilter parseQFilter(Map<String, QFilter> params, String pattern) {
        // Normalizes the pattern so that each token is one character, apart from the keys; "T1 and
        // (T2 or T3)" becomes "T1&(T2|T3)".
        String str = pattern.replaceAll(" +", "").replaceAll("and", "&").replace("or", "|");
        char[] charArr = str.toCharArray();
        Stack<Object> stack = new Stack<>();
        int idx = 0, len = charArr.length;

        // Trace for "T1&(T2|T3)": push T1, '&' and '('. T2 is pushed after '(', and T3 after '|'.
        // At ')' the loop pops T3, '|', T2 and '(' and yields T2 or T3. pushQFilter then sees '&'
        // and ANDs that result with T1.
        while (idx < len) {
            char cc = charArr[idx];
            if (cc == '|' || cc == '&' || cc == '(') {
                stack.add(cc);
                idx += 1;
            } else if (cc == 'T') {
                int tEnd = findTEnd(charArr, idx);
                QFilter qFilter = params.get(new String(charArr, idx, tEnd - idx));
                pushQFilter(stack, qFilter);
                idx = tEnd;
            } else if (cc == ')'){
                Stack<QFilter> tmp = new Stack<>();
                while (!stack.isEmpty()) {
                    Object top = stack.pop();
                    if (!(top instanceof Character)) {
                        tmp.add((QFilter)top);
                    } else if ((char) top == '('){
                        break;
                    }
                }

                QFilter qFilter = null;
                // tmp holds the filters in reverse pop order, so the filter pushed first inside
                // the bracket starts the chain.
                while (!tmp.isEmpty()) {
                    qFilter = (qFilter == null) ? tmp.pop() : qFilter.or(tmp.pop());
                }
                pushQFilter(stack, qFilter);
                idx += 1;
            } else {
                idx += 1;
            }
        }
        // Only filters that remain on the stack are kept; any operator characters left over are
        // dropped.
        List<QFilter> allQFilter = stack.stream()
                .filter(obj -> obj instanceof QFilter)
                .map(qFilter -> (QFilter) qFilter)
                .collect(Collectors.toList());

        QFilter res = null;
        for (QFilter qFilter: allQFilter) {
            if (res == null) {
                res = qFilter;
            } else {
                res.or(qFilter);
            }
        }
        return res;
    }

    private static void pushQFilter(Stack<Object> stack, QFilter qFilter) {
        // An '&' on top means the left operand sits just below it, so the new filter is ANDed with
        // it at once. This makes '&' bind before '|' inside each bracket.
        if (!stack.isEmpty()) {
            Character peek = (Character)stack.peek();
            if (peek == '&') {
                stack.pop();
                qFilter = ((QFilter) stack.pop()).and(qFilter);
            }
        }
        stack.add(qFilter);
    }

    /**
     * Returns the index just past the digits that follow 'T'; for "T12&" starting at 0 it returns
     * 3.
     */
    private static int findTEnd(char[] arr, int beginIdx) {
        int end = beginIdx + 1;
        while (end < arr.length && arr[end] >= '0' && arr[end] <= '9') {
            end += 1;
        }
        return end;
    }
}
