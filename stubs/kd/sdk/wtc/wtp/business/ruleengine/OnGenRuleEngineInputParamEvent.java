// Stand-in for the platform class kd.sdk.wtc.wtp.business.ruleengine.OnGenRuleEngineInputParamEvent: lets a plugin fill extension inputs of a rule-engine call.
package kd.sdk.wtc.wtp.business.ruleengine;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class OnGenRuleEngineInputParamEvent {

    private final Date date;
    private final String sceneNumber;
    private final long planVersionId;
    private final Map<String, Object> inputParams;
    private final Set<String> extendKeys;
    private final Map<String, Object> extendMap;

    public OnGenRuleEngineInputParamEvent(Date date, String sceneNumber, long planVersionId, Map<String, Object> inputParams,
                                          Set<String> extendKeys, Map<String, Object> extendMap) {
        this.date = date;
        this.sceneNumber = sceneNumber;
        this.planVersionId = planVersionId;
        this.inputParams = inputParams;
        this.extendKeys = extendKeys;
        this.extendMap = extendMap;
    }

    public Date getDate() {
        return date;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public long getPlanVersionId() {
        return planVersionId;
    }

    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    public Set<String> getExtendKeys() {
        return extendKeys;
    }

    public Map<String, Object> getExtendMap() {
        return extendMap;
    }
}
