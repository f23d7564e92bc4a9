/*
 * Lists the parameter types a filter rule field can have, each tied to a code string. It indexes
 * them by that code at class load, so getEnum can map a stored type string back to its constant.
 */
package kd.wtc.wtbs.business.personfilter.enums;

import java.util.Map;

import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 规则模型 - 参数类型枚举
 *
 */
public enum RuleParamTypeEnum {
    /**
     * boolean类型
     */
    BOOLEAN("boolean"),
    /**
     * date类型
     */
    DATE("date"),
    /**
     * string类型
     */
    STRING("string"),
    /**
     * number类型
     */
    NUMBER("number"),
    /**
     * 枚举型
     */
    ENUM("enum"),
    /**
     * 对象型
     */
    DYNAMICOBJECT("dynamicObject"),
    /**
     * 多选枚举型
     */
    MUL_ENUM("mul_enum"),
    /**
     * 多选对象型
     */
    MUL_DYNAMICOBJECT("mul_dynamicObject"),
    /**
     * 组织型
     */
    ADMINORG("adminOrg"),
    /**
     * 多选组织型
     */
    MUL_ADMINORG("mul_adminOrg"),
    /**
     * 基础资料
     */
    BASEDATA("basedata"),
    /**
     * 其他
     */
    OTHER("other");

    RuleParamTypeEnum(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }

    /**
     * Filled once in the static block from values(). All codes are distinct, so there is exactly
     * one entry per constant.
     */
    static Map<String, RuleParamTypeEnum> map;
    static{
        RuleParamTypeEnum[] values = RuleParamTypeEnum.values();
        map = Maps.newHashMapWithExpectedSize(values.length);
        for (RuleParamTypeEnum value : values) {
            map.put(value.getValue(),value);
        }
    }

    /**
     * Unlike RuleOperatorEnum, this lookup has no fallback and is case-sensitive. A code with no
     * entry, such as "Date" with a capital letter, returns null, so callers must check the result.
     */
    public static RuleParamTypeEnum getEnum(String paramType){
        return map.get(paramType);
    }


}
