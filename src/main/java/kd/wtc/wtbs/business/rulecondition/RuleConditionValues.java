/*
 * Looks up rule parameter values by key, with a separate existence check.
 */
package kd.wtc.wtbs.business.rulecondition;

public interface RuleConditionValues {
    /**
     * 获取规则执行的参数值
     */
    Object getValue(String key);

    /**
     * 规则执行的参数值是否存在key值
     */
    boolean isValueExist(String key);
}
