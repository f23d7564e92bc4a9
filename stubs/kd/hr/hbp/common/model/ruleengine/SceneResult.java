// Stand-in for the platform class kd.hr.hbp.common.model.ruleengine.SceneResult: the rule engine's answer for one scene.
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;

public class SceneResult {

    private final Object responseCode;
    private final List<PolicyResult> policyResults;

    public SceneResult(Object responseCode, List<PolicyResult> policyResults) {
        this.responseCode = responseCode;
        this.policyResults = policyResults;
    }

    public Object getResponseCode() {
        return responseCode;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }
}
