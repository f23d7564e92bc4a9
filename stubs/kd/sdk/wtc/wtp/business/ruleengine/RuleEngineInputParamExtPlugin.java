// Stand-in for the platform class kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin: extension point to add rule-engine inputs.
package kd.sdk.wtc.wtp.business.ruleengine;

public interface RuleEngineInputParamExtPlugin {

    void onGenInputParam(OnGenRuleEngineInputParamEvent event);
}
