/*
 * Holds one ruleset code as a string, read through getVal for comparison with the scheme field.
 */
package kd.wtc.wtbs.common.constants.engine;

/**
 * 方案的规则设置方式（方案字段 ruleset）："2" 表示按规则引擎（策略）匹配规则。
 */
public enum EngineRuleSetEnum {

    ENGINE("2");

    private final String val;

    EngineRuleSetEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
