// Stand-in for the platform class kd.hr.hbp.common.model.ruleengine.RuleResult: the outputs of one rule of a policy that matched.
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

public class RuleResult {

    private final Map<String, Object> matchResults;

    public RuleResult(Map<String, Object> matchResults) {
        this.matchResults = matchResults;
    }

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }
}
