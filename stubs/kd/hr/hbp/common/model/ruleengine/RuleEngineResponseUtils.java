// Stand-in for the platform class kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils: reads the brm rule engine's response map into result objects.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuleEngineResponseUtils {

    /**
     * The response map is {responseCode, policyResults: [{ruleResults: [{matchResults: {...}}], defaultResults: {...}}]},
     * as IBRMRuleService.callRuleEngine answers. Null in, null out.
     */
    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        if (response == null) {
            return null;
        }
        List<PolicyResult> policyResults = new ArrayList<>();
        List<Map<String, Object>> policies = (List<Map<String, Object>>) response.get("policyResults");
        if (policies != null) {
            for (Map<String, Object> policy : policies) {
                List<RuleResult> ruleResults = new ArrayList<>();
                List<Map<String, Object>> rules = (List<Map<String, Object>>) policy.get("ruleResults");
                if (rules != null) {
                    for (Map<String, Object> rule : rules) {
                        ruleResults.add(new RuleResult((Map<String, Object>) rule.get("matchResults")));
                    }
                }
                policyResults.add(new PolicyResult(ruleResults, (Map<String, Object>) policy.get("defaultResults")));
            }
        }
        return new SceneResult(response.get("responseCode"), policyResults);
    }
}
