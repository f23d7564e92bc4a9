/*
 * Checks a rule-condition JSON string and collects every problem found as a localized message in
 * one RuleValidateInfo. validCondition parses the JSON into an AccessDto through
 * getRuleConditionInfo and then checks each condition's parameter, operator and value. isNeedValue
 * decides whether a condition needs a value, and validNumber checks values of numeric parameters.
 * validExpression then checks the logical expression that joins the conditions. Nothing stops at
 * the first error, so one call can report several problems.
 */
package kd.wtc.wtbs.business.rulecontrol;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.daterange.access.ExpressType;
import kd.wtc.wtbs.business.personfilter.enums.RuleParamTypeEnum;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleValidateInfo;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 规则条件校验服务
 *
 */
public class ConditionValidateService implements RuleCusControlConstants {
    /**
     * 不需要值的比较符
     */
    private static final String[] PATTERNS = {"^[+-]*\\dd$","^[+-]*\\dw$","^[+-]*\\dm$","^[+-]*\\dq$","^[+-]*\\dy$","^[+-]*\\d+~[+-]*\\dm","^<=\\dd$","^>=\\dd$","is_null","is_not_null"};
    //条件逻辑表达式格式
    private static final String EXPRESS_PATTERN = "^\\(*T[0-9]+\\)*((and|or)\\(*T[0-9]+\\)*)*$";
    /**
     * Only static methods are offered, so no instances are created.
     */
    private ConditionValidateService() {
    }

    /**
     * 校验转换参数接口
     * @param conditionJson
     * @return
     */
    public static RuleValidateInfo validCondition(String conditionJson) {
        // Passes ignoreEmpty as false, so a missing or empty condition list is reported as an
        // error.
        return validCondition(conditionJson,false);
    }
    /**
     * 全校验转换参数接口
     * @param conditionJson
     * @param ignoreEmpty
     * @return
     */
    public static RuleValidateInfo validCondition(String conditionJson, boolean ignoreEmpty) {
        RuleValidateInfo info = new RuleValidateInfo();

        AccessDto ruleConditionInfo = getRuleConditionInfo(conditionJson);
        // A null result or an empty condition list returns at once, so the expression is not
        // checked. ignoreEmpty only decides whether this case adds a message.
        if (ruleConditionInfo == null || WTCCollections.isEmpty(ruleConditionInfo.getConditionList())) {
            if(!ignoreEmpty){
                info.addMsg(ResManager.loadKDString("请配置条件部分。", "RuleValidateService_0", "wtc-wtbs-business", new Object[0]));
            }
            return info;
        }
        List<ConditionDto> conditionList = ruleConditionInfo.getConditionList();
        // Each condition is checked on its own, and one condition can add up to four messages.
        for (ConditionDto conditionInfo : conditionList) {
            if (HRStringUtils.isEmpty(conditionInfo.getParam())) {
                info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的参数。", "RuleValidateService_1", "wtc-wtbs-business", new Object[0]), conditionInfo.getName()));
            }
            String operators = conditionInfo.getOperators();
            if (HRStringUtils.isEmpty(operators)) {
                info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的比较符。", "RuleValidateService_2", "wtc-wtbs-business", new Object[0]), conditionInfo.getName()));
            }
            // isNeedValue returns true for an empty operator, so a condition with no operator is
            // also checked for a value type and a value.
            if (isNeedValue(operators)) {
                // A value type of "0" counts as not set, the same as an empty one.
                if (HRStringUtils.isEmpty(conditionInfo.getValueType()) || "0".equals(conditionInfo.getValueType())){
                    info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的值类型。", "RuleValidateService_3", "wtc-wtbs-business", new Object[0]), conditionInfo.getName()));
                }
                // The value is trimmed first, so a value of only spaces counts as empty and the
                // numeric check never sees surrounding spaces.
                String value = trim(conditionInfo.getValue());
                if (HRStringUtils.isEmpty(value)) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的值。", "RuleValidateService_4", "wtc-wtbs-business", new Object[0]), conditionInfo.getName()));
                } else {
                    // 数字参数校验
                    if("2".equals(conditionInfo.getValueType()) && RuleParamTypeEnum.NUMBER.getValue().equals(conditionInfo.getParamType())){
                        // Only value type "2" with the NUMBER parameter type gets the numeric
                        // checks; other values are only checked for being present.
                        validNumber(info, value, "ruleCondition", 0, conditionInfo.getName());
                    }
                }
            }
        }

        // 逻辑表达式
        validExpression(ruleConditionInfo, info);

        return info;
    }
    
    /**
     * Checks the expression twice: once as a whole against EXPRESS_PATTERN, and once token by
     * token for bracket counts and known condition names. For example, "( T1 and T2 )" has the
     * tokens "(", "T1", "and", "T2" and ")", which gives one left and one right bracket.
     */
    private static void validExpression(AccessDto ruleConditionInfo, RuleValidateInfo info) {
        List<ExpressType> expressList = ruleConditionInfo.getConditionExpressList();
        Set<String> expressNameList = expressList.stream().map(e -> e.getName()).collect(Collectors.toSet());
        String expressStr = ruleConditionInfo.getConditionExpressStr();
        // Spaces are removed before matching, so "( T1 and T2 )" is tested as "(T1andT2)". The
        // pattern allows any number of brackets around each name, which is why the brackets are
        // also counted below.
        if(!Pattern.matches(EXPRESS_PATTERN, expressStr.replaceAll(" ", ""))){
            info.addMsg(ResManager.loadKDString("条件逻辑表达式配置错误。","RuleValidateService_5", "wtc-wtbs-business", new Object[0]));
        }
        // Tokens are split on single spaces, so each bracket, name and operator must be separated
        // by a space; a token such as "(T1" is reported as an invalid character. Two spaces in a
        // row give empty tokens, which are skipped.
        String[] str = expressStr.split(" ");
        int leftBracket = 0, rightBracket = 0;
        for (String s : str) {
            if (HRStringUtils.isEmpty(s) || "and".equals(s) || "or".equals(s)) {
                // 空格 跳过
            } else if ("(".equals(s)) {
                leftBracket++;
            } else if (")".equals(s)){
                rightBracket++;
            } else if (Pattern.matches("^T\\d+$", s)) {
                // A name such as T3 must appear among the names in the expression list, or it is
                // reported as missing.
                if (!expressNameList.contains(s)) {
                    info.addMsg(String.format(ResManager.loadKDString("获取条件%s失败，请先删除后再重新配置。", "RuleValidateService_6", "wtc-wtbs-business", new Object[0]), s));
                }
            }
            else {
                info.addMsg(String.format(ResManager.loadKDString("条件逻辑表达式中存在无效字符%s。", "RuleValidateService_7", "wtc-wtbs-business", new Object[0]), s));
            }
        }
        if(leftBracket != rightBracket){
            info.addMsg(ResManager.loadKDString("条件逻辑表达式括号个数不匹配。","RuleValidateService_8", "wtc-wtbs-business", new Object[0]));
        }
    }

    /**
     * Any string that BigDecimal can parse counts as numeric, including "1e5" and "-0.5". A null
     * or unparsable string throws inside the try and gives false.
     */
    public static boolean isNumeric(String str) {
        try {
            new BigDecimal(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns early when the value is not numeric, so the later BigDecimal construction cannot
     * fail. The decimal-place check and the range check can each add a message.
     */
    private static void validNumber(RuleValidateInfo info, String number, String key, int index, String title) {
        if (!isNumeric(number)) {
            String numberTypeMsg = String.format(ResManager.loadKDString("条件%s的值必须是数字。", "RuleValidateService_9", "wtc-wtbs-business", new Object[0]), title);
            info.addMsg(numberTypeMsg);
            return;
        }
        // The length from the dot to the end includes the dot. For "1.12345678901", length 13
        // minus index 1 is 12, which is more than 11, so 11 decimal places are reported.
        if (number.contains(".") && number.length() - number.indexOf('.') > 11) {
            String numberDecimalPlacesMsg = String.format(ResManager.loadKDString("条件%s的值的小数位数最多10位。", "RuleValidateService_10", "wtc-wtbs-business", new Object[0]), title);
            info.addMsg(numberDecimalPlacesMsg);
        }
        BigDecimal num = new BigDecimal(number);
        // The comparisons are strict, so a value equal to Long.MIN_VALUE or Long.MAX_VALUE is also
        // reported.
        if (num.compareTo(new BigDecimal(Long.MIN_VALUE)) <= 0 || num.compareTo(new BigDecimal(Long.MAX_VALUE)) >= 0) {
            String numberScopeMsg = String.format(ResManager.loadKDString("请确保条件%s的值范围在-9223372036854775808~9223372036854775807之间","RuleValidateService_11", "wtc-wtbs-business", new Object[0]), title);
            info.addMsg(numberScopeMsg);
        }
    }

    /**
     * Null and empty strings are returned unchanged, so only non-empty strings are trimmed.
     */
    private static String trim(String str) {
        return HRStringUtils.isNotEmpty(str) ? str.trim() : str;
    }

    /**
     * 判断值是否需要填
     * @param opt 比较符
     * @return
     */
    public static boolean isNeedValue(String opt) {
        // An operator matching any of PATTERNS needs no value. The emptiness test inside the loop
        // means an empty or null operator matches nothing and falls through to true.
        for (String pattern : PATTERNS) {
            if(HRStringUtils.isNotEmpty(opt) && Pattern.matches(pattern, opt))
                return false;
        }
        return true;
    }

    /**
     * 转换字符串到AccessDto对象
     * @param condition
     * @return
     */
    public static AccessDto getRuleConditionInfo(String condition) {
        // Returns a new AccessDto for an empty string instead of parsing it. The serializer can
        // still give null for other input, which validCondition handles.
        if (HRStringUtils.isEmpty(condition)) {
            return new AccessDto();
        }

        return SerializationUtils.fromJsonString(condition, AccessDto.class);
    }
}
