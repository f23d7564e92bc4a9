// Stand-in for the platform class kd.hr.hbp.common.model.ruleengine.PolicyResult: the rules of one policy that matched, and the policy's default outputs.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;
import java.util.Map;

public class PolicyResult {

    private final List<RuleResult> ruleResults;
    private final Map<String, Object> defaultResults;

    public PolicyResult(List<RuleResult> ruleResults, Map<String, Object> defaultResults) {
        this.ruleResults = ruleResults;
        this.defaultResults = defaultResults;
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }
}
