/*
 * Evaluates rule conditions for a person or record: each typed parameter value is compared with a
 * ConditionDto's operator and value, and the boolean outcome is stored in a shared result map
 * under the condition's name. getParamMatchFunc picks the comparison for a parameter type, and the
 * caller runs it once per condition, filling one map. getMatchResult then substitutes those
 * booleans into an and/or expression and evaluates it with a recursive character parser. The
 * result map is the only state passed between the two steps, so every name in the expression must
 * have an entry before getMatchResult is called.
 */
package kd.wtc.wtbs.business.rulecondition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.business.personfilter.enums.RuleParamTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 规则条件结果比较
 */
public class RuleConditionResultMatchService {

    private static final Log LOG = LogFactory.getLog(RuleConditionResultMatchService.class);

    /**
     * Keyed by RuleParamTypeEnum value; each function writes its outcome into the map it is given
     * instead of returning one. It is filled once in the static block and only read afterwards.
     */
    private static final Map<String, ThreeFunction<ConditionDto, Object, Map<String, Boolean>>> PARAMTYPE_FUNCTION_MAP = Maps.newHashMapWithExpectedSize(10);

    static {
        PARAMTYPE_FUNCTION_MAP.put(RuleParamTypeEnum.DYNAMICOBJECT.getValue(), RuleConditionResultMatchService::matchDynamicObject);
        PARAMTYPE_FUNCTION_MAP.put(RuleParamTypeEnum.MUL_DYNAMICOBJECT.getValue(), RuleConditionResultMatchService::matchMulDynamicObject);
        PARAMTYPE_FUNCTION_MAP.put(RuleParamTypeEnum.BOOLEAN.getValue(), RuleConditionResultMatchService::matchBoolean);
        PARAMTYPE_FUNCTION_MAP.put(RuleParamTypeEnum.DATE.getValue(), RuleConditionResultMatchService::matchDate);
        PARAMTYPE_FUNCTION_MAP.put(RuleParamTypeEnum.STRING.getValue(), RuleConditionResultMatchService::matchString);
        PARAMTYPE_FUNCTION_MAP.put(RuleParamTypeEnum.NUMBER.getValue(), RuleConditionResultMatchService::matchNumber);
        PARAMTYPE_FUNCTION_MAP.put(RuleParamTypeEnum.ENUM.getValue(), RuleConditionResultMatchService::matchEnum);
        PARAMTYPE_FUNCTION_MAP.put(RuleParamTypeEnum.MUL_ENUM.getValue(), RuleConditionResultMatchService::matchMulEnum);
    }

    /**
     * 根据参数类型,获取对应的比较方法
     */
    public static ThreeFunction<ConditionDto, Object, Map<String, Boolean>> getParamMatchFunc(String paramType) {
        // An empty type returns null. Org and basedata types share the dynamic-object comparison,
        // multi-org shares the multi-dynamic-object one, and OTHER is compared as a string. Any
        // type not in the map also yields null.
        if (HRStringUtils.isEmpty(paramType)) {
            return null;
        }
        //组织类型、基础资料类型，公用动态对象 比较方法
        if (RuleParamTypeEnum.ADMINORG.getValue().equals(paramType)
                || RuleParamTypeEnum.BASEDATA.getValue().equals(paramType)) {
            paramType = RuleParamTypeEnum.DYNAMICOBJECT.getValue();
        } else if (RuleParamTypeEnum.MUL_ADMINORG.getValue().equals(paramType)) {
            paramType = RuleParamTypeEnum.MUL_DYNAMICOBJECT.getValue();
        } else if (RuleParamTypeEnum.OTHER.getValue().equals(paramType)) {
            paramType = RuleParamTypeEnum.STRING.getValue();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.getParamMatchFunc,数据类型：{}", paramType);
        }
        return PARAMTYPE_FUNCTION_MAP.get(paramType);
    }

    /**
     * 获取综合比较结果
     */
    public static boolean getMatchResult(String conditionExpressStr, Map<String, Boolean> resultMap) {
        // Spaces are dropped and the words become symbols, so "c1 and (c2 or c3)" turns into
        // "c1&(c2|c3)".
        conditionExpressStr = conditionExpressStr.replaceAll(" +", "").replaceAll("and", "&").replace("or", "|");
        Set<Map.Entry<String, Boolean>> entrySet = resultMap.entrySet();
        for (Map.Entry<String, Boolean> entry : entrySet) {
            // Each condition name is a regex. The negative lookahead stops name "c1" from matching
            // the start of "c10", so the order of the map entries does not matter. With c1=true,
            // c2=false and c3=true, the example becomes "1&(0|1)".
            conditionExpressStr = conditionExpressStr.replaceAll(entry.getKey() + "(?![0-9])", entry.getValue() ? "1" : "0");
        }
        char[] paramArray = conditionExpressStr.toCharArray();
        // The parser packs the result into bit 27 and the stop index into the lower bits.
        // 0x8000000 is the same value as the 0x08000000 used there.
        int pro = pro(paramArray, 0);
        boolean result = (pro & 0x8000000) != 0;
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.getMatchResult,表达式：{},整体结果：{}", conditionExpressStr, result);
        }
        return result;
    }

    public static void matchDynamicObject(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        // An id of 0 is treated as "no object", so IS_NULL matches both null and 0.
        String convertParam = param == null ? null : String.valueOf(param);
        if ("0".equals(convertParam)) {
            convertParam = null;
        }
        strCommonMatch(dto, convertParam, resultMap);
    }

    public static void matchMulDynamicObject(ConditionDto dto, Object params, Map<String, Boolean> resultMap) {
        // Null, or an empty list, leaves an empty set. A non-list value such as "1,2" is split on
        // commas, and list elements are compared by their String.valueOf form.
        Set<String> convertParams = new HashSet<>(16);
        if (params instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) params;
            if (WTCCollections.isNotEmpty(list)) {
                convertParams = list.stream().map(String::valueOf).collect(Collectors.toSet());
            }
        } else if (params != null) {
            String paramStr = String.valueOf(params);
            convertParams = Sets.newHashSet(paramStr.split(","));
        }
        mulCommonMatch(dto, convertParams, resultMap);
    }

    public static void matchBoolean(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        // Null counts as "false", and numeric 0/1 are mapped to "false"/"true", so the dto value
        // is compared as a lowercase boolean word. Any other value is used as its own string form.
        String convertParams = param == null ? Boolean.FALSE.toString() : getBooleanString(param);
        strCommonMatch(dto, convertParams, resultMap);
    }

    public static void matchDate(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        String name = dto.getName();
        String operators = dto.getOperators();
        RuleOperatorEnum op = RuleOperatorEnum.getEnum(operators);
        String value = dto.getValue();
        String dateFormat = dto.getDateFormat();
        // Both sides go through the same format, so the dto value and the parameter are truncated
        // the same way before they are compared.
        Date valueDate = getParamOfDate(value, dateFormat);
        Date paramDate = getParamOfDate(param, dateFormat);
        //如果参数上的日期值为空，需要根据操作符判断下
        if (paramDate == null) {
            // A missing parameter date matches only IS_NULL and NOT_EQUAL. Every other operator,
            // including the relative ones such as TODAY, is false.
            if (op == RuleOperatorEnum.IS_NULL || op == RuleOperatorEnum.NOT_EQUAL) {
                resultMap.put(name, true);
            } else {
                resultMap.put(name, false);
            }
            return;
        }
        // Relative operators (today, week, month and so on) compare midnight-truncated days. EQUAL
        // and the plain comparisons use the formatted dates directly.
        Date paramDateZero = WTCDateUtils.getZeroDate(paramDate);
        Date todayDateZero = WTCDateUtils.getZeroDate(new Date());

        switch (op) {
            case EQUAL:
                resultMap.put(name, Objects.equals(paramDate, valueDate));
                break;
            case NOT_EQUAL:
                resultMap.put(name, !Objects.equals(paramDate, valueDate));
                break;
            case IS_NULL:
                resultMap.put(name, false);
                break;
            case IS_NOT_NULL:
                resultMap.put(name, true);
                break;
            case LESS_THAN:
                // With no dto date the plain comparisons always match. Otherwise LESS_THAN holds
                // when the parameter is strictly before the value.
                resultMap.put(name, valueDate == null || valueDate.after(paramDate));
                break;
            case LESS_OR_EQUAL:
                resultMap.put(name, valueDate == null || !valueDate.before(paramDate));
                break;
            case LESS_OR_EQUALS_TODAY:
                // True when the parameter's day is today or earlier.
                resultMap.put(name, !todayDateZero.before(paramDateZero));
                break;
            case GREATER_THAN:
                resultMap.put(name, valueDate == null || paramDate.after(valueDate));
                break;
            case GREATER_OR_EQUAL:
                resultMap.put(name, valueDate == null || !paramDate.before(valueDate));
                break;
            case GREATER_OR_EQUALS_TODAY:
                resultMap.put(name, !paramDateZero.before(todayDateZero));
                break;
            case TODAY:
                resultMap.put(name, todayDateZero.equals(paramDateZero));
                break;
            case YESTERDAY:
                Date valueDateZero = WTCDateUtils.getBeforeDate(todayDateZero);
                resultMap.put(name, valueDateZero.equals(paramDateZero));
                break;
            case TOMORROW:
                valueDateZero = WTCDateUtils.getNextDate(todayDateZero);
                resultMap.put(name, valueDateZero.equals(paramDateZero));
                break;
            case THIS_WEEK:
                Date beginDayOfWeek = WTCDateUtils.getBeginDayOfWeek(todayDateZero);
                Date endDayOfWeek = WTCDateUtils.getEndDayOfWeek(todayDateZero);
                resultMap.put(name, beginDayOfWeek.compareTo(paramDateZero) <= 0 && endDayOfWeek.compareTo(paramDateZero) >= 0);
                break;
            case LAST_WEEK:
                // The date is moved back seven days and that week's bounds are taken, so the
                // window is the whole previous week and not the last seven days.
                valueDateZero = WTCDateUtils.getCustomDate(todayDateZero, -7);
                beginDayOfWeek = WTCDateUtils.getBeginDayOfWeek(valueDateZero);
                endDayOfWeek = WTCDateUtils.getEndDayOfWeek(valueDateZero);
                resultMap.put(name, beginDayOfWeek.compareTo(paramDateZero) <= 0 && endDayOfWeek.compareTo(paramDateZero) >= 0);
                break;
            case NEXT_WEEK:
                valueDateZero = WTCDateUtils.getCustomDate(todayDateZero, 7);
                beginDayOfWeek = WTCDateUtils.getBeginDayOfWeek(valueDateZero);
                endDayOfWeek = WTCDateUtils.getEndDayOfWeek(valueDateZero);
                resultMap.put(name, beginDayOfWeek.compareTo(paramDateZero) <= 0 && endDayOfWeek.compareTo(paramDateZero) >= 0);
                break;
            case THIS_MONTH:
                Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(todayDateZero);
                Date endDayOfMonth = WTCDateUtils.getEndDayOfMonth(todayDateZero);
                resultMap.put(name, beginDayOfMonth.compareTo(paramDateZero) <= 0 && endDayOfMonth.compareTo(paramDateZero) >= 0);
                break;
            case LAST_MONTH:
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, -1);
                beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(valueDateZero);
                endDayOfMonth = WTCDateUtils.getEndDayOfMonth(valueDateZero);
                resultMap.put(name, beginDayOfMonth.compareTo(paramDateZero) <= 0 && endDayOfMonth.compareTo(paramDateZero) >= 0);
                break;
            case NEXT_MONTH:
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, 1);
                beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(valueDateZero);
                endDayOfMonth = WTCDateUtils.getEndDayOfMonth(valueDateZero);
                resultMap.put(name, beginDayOfMonth.compareTo(paramDateZero) <= 0 && endDayOfMonth.compareTo(paramDateZero) >= 0);
                break;
            case LAST3MONTH:
                Date customMouth = WTCDateUtils.getCustomMouth(todayDateZero, -3);
                // Inclusive window from the same day three months ago through today.
                resultMap.put(name, customMouth.compareTo(paramDateZero) <= 0 && todayDateZero.compareTo(paramDateZero) >= 0);
                break;
            case NEXT3MONTH:
                customMouth = WTCDateUtils.getCustomMouth(todayDateZero, 3);
                // Today is included and the day exactly three months ahead is excluded, so this
                // window is half-open, unlike LAST3MONTH.
                resultMap.put(name, customMouth.compareTo(paramDateZero) > 0 && todayDateZero.compareTo(paramDateZero) <= 0);
                break;
            case THIS_QUARTER:
                Date startDayOfQuarter = WTCDateUtils.getStartDayOfQuarter(todayDateZero);
                Date endDayOfQuarter = WTCDateUtils.getEndDayOfQuarter(todayDateZero);
                resultMap.put(name, startDayOfQuarter.compareTo(paramDateZero) <= 0 && endDayOfQuarter.compareTo(paramDateZero) >= 0);
                break;
            case LAST_QUARTER:
                // Moving back three months always lands in the previous quarter, whose start and
                // end are then used.
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, -3);
                startDayOfQuarter = WTCDateUtils.getStartDayOfQuarter(valueDateZero);
                endDayOfQuarter = WTCDateUtils.getEndDayOfQuarter(valueDateZero);
                resultMap.put(name, startDayOfQuarter.compareTo(paramDateZero) <= 0 && endDayOfQuarter.compareTo(paramDateZero) >= 0);
                break;
            case NEXT_QUARTER:
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, 3);
                startDayOfQuarter = WTCDateUtils.getStartDayOfQuarter(valueDateZero);
                endDayOfQuarter = WTCDateUtils.getEndDayOfQuarter(valueDateZero);
                resultMap.put(name, startDayOfQuarter.compareTo(paramDateZero) <= 0 && endDayOfQuarter.compareTo(paramDateZero) >= 0);
                break;
            case THIS_YEAR:
                Date beginDayOfYear = WTCDateUtils.getBeginDayOfYear(todayDateZero);
                Date endDayOfYear = WTCDateUtils.getEndDayOfYear(todayDateZero);
                resultMap.put(name, beginDayOfYear.compareTo(paramDateZero) <= 0 && endDayOfYear.compareTo(paramDateZero) >= 0);
                break;
            case LAST_YEAR:
                // A twelve-month shift moves into the previous calendar year, and that year's
                // bounds are used.
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, -12);
                beginDayOfYear = WTCDateUtils.getBeginDayOfYear(valueDateZero);
                endDayOfYear = WTCDateUtils.getEndDayOfYear(valueDateZero);
                resultMap.put(name, beginDayOfYear.compareTo(paramDateZero) <= 0 && endDayOfYear.compareTo(paramDateZero) >= 0);
                break;
            case NEXT_YEAR:
                valueDateZero = WTCDateUtils.getCustomMouth(todayDateZero, 12);
                beginDayOfYear = WTCDateUtils.getBeginDayOfYear(valueDateZero);
                endDayOfYear = WTCDateUtils.getEndDayOfYear(valueDateZero);
                resultMap.put(name, beginDayOfYear.compareTo(paramDateZero) <= 0 && endDayOfYear.compareTo(paramDateZero) >= 0);
                break;
            default:
                // Unknown operators count as matched.
                defaultResult(name, resultMap);
                break;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.matchDate,displayParam:{},value:{};param:{},operators:{},result:{}", dto.getDisplayParam(), value, param, operators, resultMap.get(name));
        }
    }

    public static void matchString(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        // Null becomes "", so IS_NULL matches it in strCommonMatch.
        String convertParam = param == null ? "" : String.valueOf(param);
        String name = dto.getName();
        String operators = dto.getOperators();
        RuleOperatorEnum op = RuleOperatorEnum.getEnum(operators);
        String value = dto.getValue();
        switch (op) {
            case CONTAINS:
                // The substring operators use the raw dto value. Every other operator falls
                // through to the shared equality, null and IN checks.
                resultMap.put(name, convertParam.contains(value));
                break;
            case NOT_CONTAINS:
                resultMap.put(name, !convertParam.contains(value));
                break;
            case STARTS_WITH:
                resultMap.put(name, convertParam.startsWith(value));
                break;
            case ENDS_WITH:
                resultMap.put(name, convertParam.endsWith(value));
                break;
            default:
                strCommonMatch(dto, convertParam, resultMap);
                break;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.matchString,displayParam:{},value:{};param:{},operators:{},result:{}", dto.getDisplayParam(), value, param, operators, resultMap.get(name));
        }
    }


    public static void matchNumber(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        // Null is read as zero. A non-numeric string makes the BigDecimal constructor throw
        // NumberFormatException, for the parameter here and for the value below.
        BigDecimal convertParam = param == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(param));

        String name = dto.getName();
        String operators = dto.getOperators();
        RuleOperatorEnum op = RuleOperatorEnum.getEnum(operators);
        String value = dto.getValue();
        // An empty condition value is also zero, so "greater than (empty)" behaves as "greater
        // than 0".
        BigDecimal valueDecimal = HRStringUtils.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(value);
        switch (op) {
            case EQUAL:
                // compareTo ignores scale, so 1.0 equals 1 (equals would not).
                resultMap.put(name, convertParam.compareTo(valueDecimal) == 0);
                break;
            case NOT_EQUAL:
                resultMap.put(name, convertParam.compareTo(valueDecimal) != 0);
                break;
            case LESS_THAN:
                resultMap.put(name, convertParam.compareTo(valueDecimal) < 0);
                break;
            case LESS_OR_EQUAL:
                resultMap.put(name, convertParam.compareTo(valueDecimal) <= 0);
                break;
            case GREATER_THAN:
                resultMap.put(name, convertParam.compareTo(valueDecimal) > 0);
                break;
            case GREATER_OR_EQUAL:
                resultMap.put(name, convertParam.compareTo(valueDecimal) >= 0);
                break;
            default:
                defaultResult(name, resultMap);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.matchNumber,displayParam:{},value:{};param:{},operators:{},result:{}", dto.getDisplayParam(), value, param, operators, resultMap.get(name));
        }
    }

    public static void matchEnum(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        String convertParam = param == null ? "" : String.valueOf(param);
        strCommonMatch(dto, convertParam, resultMap);
    }

    public static void matchMulEnum(ConditionDto dto, Object param, Map<String, Boolean> resultMap) {
        // A non-empty string is split on commas, and a list is converted element by element. Null
        // and any other type leave an empty set, so IS_NULL is true for them.
        Set<String> convertParams = new HashSet<>(16);
        if (param instanceof String) {
            String str = (String) param;
            if (HRStringUtils.isNotEmpty(str)) {
                convertParams = convertStr2ListByComma(str);
            }
        } else if (param instanceof List<?>) {
            convertParams = ((List<?>) param).stream().map(String::valueOf).collect(Collectors.toSet());
        }
        mulCommonMatch(dto, convertParams, resultMap);
    }


    /**
     * Holds the single-value operators shared by the dynamic-object, boolean, string and enum
     * matchers. convertParam is already normalised by the caller, so null or "" means "no value".
     */
    private static void strCommonMatch(ConditionDto dto, String convertParam, Map<String, Boolean> resultMap) {
        String name = dto.getName();
        String operators = dto.getOperators();
        RuleOperatorEnum op = RuleOperatorEnum.getEnum(operators);
        String value = dto.getValue();

        switch (op) {
            case EQUAL:
                resultMap.put(name, HRStringUtils.equals(value, convertParam));
                break;
            case NOT_EQUAL:
                resultMap.put(name, !HRStringUtils.equals(value, convertParam));
                break;
            case IS_NULL:
                resultMap.put(name, HRStringUtils.isEmpty(convertParam));
                break;
            case IS_NOT_NULL:
                resultMap.put(name, HRStringUtils.isNotEmpty(convertParam));
                break;
            case IN:
                // The dto value is a comma list, and the parameter matches when it is exactly one
                // of its entries. With value "A,B", "A" is in and "A,B" is not.
                Set<String> valueSet = convertStr2ListByComma(dto);
                resultMap.put(name, valueSet.contains(convertParam));
                break;
            case NOT_IN:
                valueSet = convertStr2ListByComma(dto);
                resultMap.put(name, !valueSet.contains(convertParam));
                break;
            default:
                defaultResult(name, resultMap);
                break;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.strCommonMatch,displayParam:{},value:{};param:{},operators:{},result:{}", dto.getDisplayParam(), value, convertParam, operators, resultMap.get(name));
        }
    }

    /**
     * Holds the multi-value operators: the parameter set is compared with the comma-separated dto
     * value as a whole.
     */
    private static void mulCommonMatch(ConditionDto dto, Set<String> convertParams, Map<String, Boolean> resultMap) {
        String name = dto.getName();
        String operators = dto.getOperators();
        RuleOperatorEnum op = RuleOperatorEnum.getEnum(operators);
        String value = dto.getValue();
        switch (op) {
            case IS_NULL:
                resultMap.put(name, WTCCollections.isEmpty(convertParams));
                break;
            case IS_NOT_NULL:
                resultMap.put(name, WTCCollections.isNotEmpty(convertParams));
                break;
            case IN:
                Set<String> list = convertStr2ListByComma(dto);
                // IN requires a non-empty parameter set that is a subset of the value list. With
                // list {a,b}, {a} matches, {a,c} does not, and {} does not.
                boolean containsAll = WTCCollections.isNotEmpty(convertParams) && list.containsAll(convertParams);
                resultMap.put(name, containsAll);
                break;
            case NOT_IN:
                list = convertStr2ListByComma(dto);
                // NOT_IN requires that no element overlaps the list. An empty parameter set
                // therefore matches.
                boolean noneMatch = convertParams.stream().noneMatch(list::contains);
                resultMap.put(name, noneMatch);
                break;
            case MUL_EQUAL:
            case MUL_NOT_EQUAL:
                list = convertStr2ListByComma(dto);
                // Set equality is computed once and then flipped for MUL_NOT_EQUAL. With list
                // {a,b} and params {b,a}, MUL_EQUAL is true and MUL_NOT_EQUAL false.
                resultMap.put(name, listEqual(list, convertParams) == (op == RuleOperatorEnum.MUL_EQUAL));
                break;
            default:
                defaultResult(name, resultMap);
                break;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionResultMatchService.mulCommonMatch,displayParam:{},value:{};param:{},operators:{},result:{}", dto.getDisplayParam(), value, convertParams, operators, resultMap.get(name));
        }

    }

    /**
     * Parses the dto value into a set and caches it on the dto, so repeated IN checks on the same
     * condition reuse it. An empty cached set is parsed again each time.
     */
    private static Set<String> convertStr2ListByComma(ConditionDto dto) {
        String value = dto.getValue();
        if (HRStringUtils.isEmpty(value)) {
            return Collections.emptySet();
        }
        Set<String> valueList = dto.getValueList();
        if (WTCCollections.isEmpty(valueList)) {
            valueList = RuleConditionResultMatchService.convertStr2ListByComma(value);
            dto.setValueList(valueList);
        }
        return valueList;
    }

    private static Set<String> convertStr2ListByComma(String param) {
        if (HRStringUtils.isEmpty(param)) {
            return Collections.emptySet();
        }
        // Entries are not trimmed, so "a, b" yields "a" and " b". Trailing empty entries are
        // dropped by split.
        String[] split = param.split(",");
        return Sets.newHashSet(split);
    }

    /**
     * Used for operators a type does not support: the condition counts as satisfied instead of
     * failing the whole expression.
     */
    private static void defaultResult(String name, Map<String, Boolean> resultMap) {
        resultMap.put(name, true);
    }

    /**
     * 判断两个集合的元素是否相等，不考虑次序、集合元素不能重复
     */
    private static boolean listEqual(Set<String> list, Set<String> compareList) {
        // Both arguments are sets with no duplicates, so equal size plus containment means equal
        // contents.
        boolean same = compareList.size() == list.size();
        if (same) {
            same = (same && list.containsAll(compareList));
        }
        return same;
    }

    private static String getBooleanString(Object param) {
        String str = String.valueOf(param);
        if ("0".equals(str)) {
            str = Boolean.FALSE.toString();
        } else if ("1".equals(str)) {
            str = Boolean.TRUE.toString();
        }
        return str;
    }

    private static Date getParamOfDate(Object param, String dateFormat) {
        Date date = null;
        // Without a configured format only the day part is kept.
        if (HRStringUtils.isEmpty(dateFormat)) {
            dateFormat = "yyyy-MM-dd";
        }
        // Only String and Date are parsed. Any other type, such as a timestamp number, yields null
        // and is then handled as a missing date.
        if (param instanceof String) {
            date = WTCDateUtils.str2Date((String) param, dateFormat);
        } else if (param instanceof Date) {
            date = WTCDateUtils.date2date((Date) param, dateFormat);
        }
        LOG.info("RuleConditionResultMatchService.getParamOfDate str2Date,param:{},dateFormat:{},result:{}", param, dateFormat, date);
        return date;
    }

    /**
     * 利用二进制 保存每一个子处理的结果：第27位为结果，低位为处理到的下标
     */
    private static int pro(char[] arr, int beginIdx) {
        // Bit 27 set means the result so far is true. Each level starts true and is combined with
        // an implicit leading '&'.
        int culResult = 0x08000000;
        char preSign = '&';  // 前一个符号
        int len = arr.length;
        int idx = beginIdx;
        for (; idx < len; ++idx) {
            char cdi = arr[idx];
            // Closing a group returns its result together with the index of this ')' so the caller
            // can resume after it.
            if (cdi == ')') {
                return culResult | idx;
            }
            if (cdi == '(') {
                // The group is evaluated in a nested call, its index is recovered by clearing bit
                // 27, and the group then stands in for a single '0' or '1' in the code below. The
                // loop's ++idx moves past the ')'.
                int pro = pro(arr, idx + 1);
                int subAns = pro & 0x08000000;
                int newIdx = pro & 0xF7FFFFFF;
                cdi = subAns == 0 ? '0' : '1';
                idx = newIdx;
            }
            // 结果已确定时，跳过当前层剩余部分
            if (cdi == '|') {
                // Once the result is true, the rest of this level cannot change it, so parsing
                // jumps to the next '|' or ')'. The -1 offsets the loop increment.
                preSign = cdi;
                if (culResult != 0) {
                    idx = getIdx4CurLevel(arr, idx + 1) - 1;
                }
            } else if (cdi == '&') {
                preSign = cdi;
                // A false '&' chain stays false until the next '|', so its remaining operands are
                // skipped. This gives '&' priority over '|': "0&1|1" skips the "1" and then
                // evaluates the final term as true.
                if (culResult == 0) {
                    idx = getIdx4CurLevel(arr, idx + 1) - 1;
                }
            } else if (cdi == '1') {
                // A term after '|' is reached only when the result is false (true skips ahead), so
                // the result simply becomes this term.
                if (preSign == '|') {
                    culResult = 0x08000000;
                }
            } else if (cdi == '0') {
                // A false operand after '&' makes the chain false, and a true one leaves it
                // unchanged.
                if (preSign == '&') {
                    culResult = 0;
                }
            }
        }
        // At top level the index is the array length. It must stay below bit 27 so it does not mix
        // with the result bit.
        return culResult | idx;
    }

    /**
     * 从beginIdx开始，获得当前层结束的 ')' 的下标，没有则返回数组长度
     */
    private static int getIdx4CurLevel(char[] arr, int beginIdx) {
        // Stops at the ')' that closes the current level or at a '|' on this level, whichever
        // comes first. Parentheses nested deeper are stepped over by the counter.
        int len = arr.length;
        // 嵌套括号的层数
        int count = 0;
        int idx = beginIdx;
        for (; idx < len; ++idx) {
            char cdi = arr[idx];
            if (cdi == '(') {
                ++count;
            } else if (cdi == ')' || (cdi == '|' && count == 0)) {
                if (count == 0) break;
                --count;
            }
        }
        // If neither is found, the array length is returned and the caller's loop ends.
        return idx;
    }

}
