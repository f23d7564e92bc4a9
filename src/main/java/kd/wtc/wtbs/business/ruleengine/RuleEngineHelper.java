/*
 * Forwards rule-engine requests to a remote service through one lazily created shared instance.
 */
package kd.wtc.wtbs.business.ruleengine;

import java.util.Map;

import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;

/**
 * 规则引擎帮助
 */
public class RuleEngineHelper {

    /**
     * In this holder idiom, the JVM creates the singleton on the first getInstance() call, and
     * class initialization ensures only one instance is ever built.
     */
    private static class RuleEngineHelperInstance {
        private static final RuleEngineHelper singleton = new RuleEngineHelper();
    }

    public static RuleEngineHelper getInstance() {
        return RuleEngineHelperInstance.singleton;
    }

    private RuleEngineHelper() {
    }

    /**
     * 调用规则引擎
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> callRuleEngine(Map<String, Object> requestMap) {
        // Sends requestMap as the sole argument to callRuleEngine of IBRMRuleService in app brm on
        // the hrmp cloud, then treats the untyped reply as a map.
        return (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", requestMap);
    }


}
