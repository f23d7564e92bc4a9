package kd.wtc.wtbs.common.rulecontrol;

/**
 * 规则自定义控件服务共用的常量接口。
 */
public interface RuleCusControlConstants {
}
