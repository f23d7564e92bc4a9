/*
 * Defines the operators a person-filter rule can use, each pairing a multilingual display label
 * with a short code string. A static map built once at class load indexes every constant by its
 * code. getEnum uses that map to turn a stored code back into a constant, and getOperatorMap packs
 * the label and code into a small map for callers that need both.
 */
package kd.wtc.wtbs.business.personfilter.enums;

import java.util.Map;

import kd.wtc.wtbs.business.personfilter.constants.RuleConstants;
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 规则模型 - 操作符枚举
 *
 */
public enum RuleOperatorEnum {
    /**
     * 小于
     */
    LESS_THAN(new MultiLangEnumBridge("小于", "RuleOperatorEnum_0_0", "wtc-wtbs-business"), "<"),
    /**
     * 大于
     */
    GREATER_THAN(new MultiLangEnumBridge("大于", "RuleOperatorEnum_0_1", "wtc-wtbs-business"), ">"),
    /**
     * 小于等于
     */
    LESS_OR_EQUAL(new MultiLangEnumBridge("小于等于", "RuleOperatorEnum_0_2", "wtc-wtbs-business"), "<="),
    /**
     * 大于等于
     */
    GREATER_OR_EQUAL(new MultiLangEnumBridge("大于等于", "RuleOperatorEnum_0_3", "wtc-wtbs-business"), ">="),
    /**
     * 等于
     */
    EQUAL(new MultiLangEnumBridge("等于", "RuleOperatorEnum_0_4", "wtc-wtbs-business"), "=="),
    /**
     * 不等于
     */
    NOT_EQUAL(new MultiLangEnumBridge("不等于", "RuleOperatorEnum_0_5", "wtc-wtbs-business"), "!="),
    /**
     * 为空
     */
    IS_NULL(new MultiLangEnumBridge("为空", "RuleOperatorEnum_6", "wtc-wtbs-business"), "is_null"),
    /**
     * 不为空
     */
    IS_NOT_NULL(new MultiLangEnumBridge("不为空", "RuleOperatorEnum_7", "wtc-wtbs-business"), "is_not_null"),
    /**
     * 在...中
     */
    IN(new MultiLangEnumBridge("在...中", "RuleOperatorEnum_8", "wtc-wtbs-business"), "in"),
    /**
     * 不在...中
     */
    NOT_IN(new MultiLangEnumBridge("不在...中", "RuleOperatorEnum_9", "wtc-wtbs-business"), "not_in"),
    /**
     * 包含
     */
    CONTAINS(new MultiLangEnumBridge("包含", "RuleOperatorEnum_10", "wtc-wtbs-business"), "contains"),
    /**
     * 不包含
     */
    NOT_CONTAINS(new MultiLangEnumBridge("不包含", "RuleOperatorEnum_11", "wtc-wtbs-business"), "not_contains"),
    /**
     * 以...开始
     */
    STARTS_WITH(new MultiLangEnumBridge("以...开始", "RuleOperatorEnum_12", "wtc-wtbs-business"), "startsWith"),
    /**
     * 以...结束
     */
    ENDS_WITH(new MultiLangEnumBridge("以...结束", "RuleOperatorEnum_13", "wtc-wtbs-business"), "endsWith"),

    /**
     * Date-relative operators whose code is a signed offset followed by a unit letter matching the
     * label: d for day, w for week, m for month, q for quarter and y for year. For example, "-1w"
     * is last week and "1m" is next month, while the <= and >= forms compare against today.
     */
    TODAY(new MultiLangEnumBridge("今天", "RuleOperatorEnum_14", "wtc-wtbs-business"), "0d"),
    LESS_OR_EQUALS_TODAY(new MultiLangEnumBridge("小于等于今天", "RuleOperatorEnum_15", "wtc-wtbs-business"), "<=0d"),
    GREATER_OR_EQUALS_TODAY(new MultiLangEnumBridge("大于等于今天", "RuleOperatorEnum_16", "wtc-wtbs-business"), ">=0d"),
    YESTERDAY(new MultiLangEnumBridge("昨天", "RuleOperatorEnum_17", "wtc-wtbs-business"), "-1d"),
    TOMORROW(new MultiLangEnumBridge("明天", "RuleOperatorEnum_18", "wtc-wtbs-business"), "1d"),
    THIS_WEEK(new MultiLangEnumBridge("本周", "RuleOperatorEnum_19", "wtc-wtbs-business"), "0w"),
    LAST_WEEK(new MultiLangEnumBridge("上周", "RuleOperatorEnum_20", "wtc-wtbs-business"), "-1w"),
    NEXT_WEEK(new MultiLangEnumBridge("下周", "RuleOperatorEnum_21", "wtc-wtbs-business"), "1w"),
    THIS_MONTH(new MultiLangEnumBridge("本月", "RuleOperatorEnum_22", "wtc-wtbs-business"), "0m"),
    LAST_MONTH(new MultiLangEnumBridge("上月", "RuleOperatorEnum_23", "wtc-wtbs-business"), "-1m"),
    NEXT_MONTH(new MultiLangEnumBridge("下月", "RuleOperatorEnum_24", "wtc-wtbs-business"), "1m"),
    /**
     * A range code gives both ends of the offset, so "-3~0m" spans from three months back to the
     * current month and "0~3m" runs forward three months.
     */
    LAST3MONTH(new MultiLangEnumBridge("过去三个月", "RuleOperatorEnum_25", "wtc-wtbs-business"), "-3~0m"),
    NEXT3MONTH(new MultiLangEnumBridge("未来三个月", "RuleOperatorEnum_26", "wtc-wtbs-business"), "0~3m"),
    THIS_QUARTER(new MultiLangEnumBridge("本季度", "RuleOperatorEnum_27", "wtc-wtbs-business"), "0q"),
    LAST_QUARTER(new MultiLangEnumBridge("上季度", "RuleOperatorEnum_28", "wtc-wtbs-business"), "-1q"),
    NEXT_QUARTER(new MultiLangEnumBridge("下季度", "RuleOperatorEnum_29", "wtc-wtbs-business"), "1q"),
    THIS_YEAR(new MultiLangEnumBridge("今年", "RuleOperatorEnum_30", "wtc-wtbs-business"), "0y"),
    LAST_YEAR(new MultiLangEnumBridge("去年", "RuleOperatorEnum_31", "wtc-wtbs-business"), "-1y"),
    NEXT_YEAR(new MultiLangEnumBridge("明年", "RuleOperatorEnum_32", "wtc-wtbs-business"), "1y"),
    IS_OR_IS_SUB(new MultiLangEnumBridge("等于/...的下级", "RuleOperatorEnum_33", "wtc-wtbs-business"), "is_or_isSub"),

    /**
     * Fallback that getEnum returns for unknown codes. It reuses EQUAL's label and resource key,
     * so it displays as equal, but its code is the empty string, which makes it the constant
     * stored under the key "".
     */
    DEFAULT(new MultiLangEnumBridge("等于", "RuleOperatorEnum_0_4", "wtc-wtbs-business"), ""),

    /**
     * Day variants of the four comparisons, with labels marked as day. Their codes add a suffix to
     * the plain symbol, so they stay separate map keys from LESS_THAN and the others.
     */
    LESS_THAN_DAY(new MultiLangEnumBridge("小于（日）", "RuleOperatorEnum_34", "wtc-wtbs-business"), "<dom"),
    GREATER_THAN_DAY(new MultiLangEnumBridge("大于（日）", "RuleOperatorEnum_35", "wtc-wtbs-business"), ">dom"),
    LESS_OR_EQUAL_DAY(new MultiLangEnumBridge("小于等于（日）", "RuleOperatorEnum_36", "wtc-wtbs-business"), "<=dom"),
    GREATER_OR_EQUAL_DAY(new MultiLangEnumBridge("大于等于（日）", "RuleOperatorEnum_37", "wtc-wtbs-business"), ">=dom"),

    /**
     * Multi-value forms of equal and not equal that share labels and resource keys with EQUAL and
     * NOT_EQUAL. Only the leading ~ in the code tells them apart, which keeps their map keys
     * separate.
     */
    MUL_EQUAL(new MultiLangEnumBridge("等于", "RuleOperatorEnum_0_4", "wtc-wtbs-business"), "~=="),
    MUL_NOT_EQUAL(new MultiLangEnumBridge("不等于", "RuleOperatorEnum_0_5", "wtc-wtbs-business"), "~!=");



    RuleOperatorEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    private MultiLangEnumBridge name;
    private String value;

    /**
     * Code-to-constant index filled once in the static block. Every code declared above is
     * distinct, so each constant gets its own entry and none overwrites another. If two constants
     * ever shared a code, the one declared later would win.
     */
    static Map<String, RuleOperatorEnum> map = Maps.newHashMapWithExpectedSize(values().length);
    static{
        for (RuleOperatorEnum ruleOperatorEnum : values()) {
            map.put(ruleOperatorEnum.getValue(),ruleOperatorEnum);
        }
    }

    /**
     * Loads the label through loadKDString on every call; this enum does not cache it.
     */
    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Looks the code up twice and returns DEFAULT for a code with no entry, so a code missing from
     * the map never yields null. For example, getEnum("<") gives LESS_THAN, while getEnum("~")
     * gives DEFAULT.
     */
    public static RuleOperatorEnum getEnum(String operation) {
        return map.get(operation) == null ? DEFAULT : map.get(operation);
    }

    /**
     * Builds a new two-entry map on each call, with the label under RuleConstants.NAME and the
     * code under the literal key "value". For GREATER_OR_EQUAL, that value entry holds ">=".
     */
    public Map<String,String> getOperatorMap(){
        Map<String, String> optMap = Maps.newHashMapWithExpectedSize(2);
        optMap.put(RuleConstants.NAME,getName());
        optMap.put("value", this.value);
        return optMap;
    }


}
