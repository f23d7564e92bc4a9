// Stand-in for the platform class kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionEvent: one custom limit condition to be judged by a plugin.
package kd.sdk.wtc.wtbs.business.limitcond;

import kd.sdk.wtc.wtbs.common.access.ConditionDtoExt;
import kd.sdk.wtc.wtes.business.tie.core.chain.PreLimitCondition;

public class OnLimitConditionEvent {

    private final String source;
    private final Long attFileId;
    private final PreLimitCondition preLimitCondition;
    private final ConditionDtoExt condition;
    private Boolean result = Boolean.FALSE;

    public OnLimitConditionEvent(String source, Long attFileId, PreLimitCondition preLimitCondition, ConditionDtoExt condition) {
        this.source = source;
        this.attFileId = attFileId;
        this.preLimitCondition = preLimitCondition;
        this.condition = condition;
    }

    public String getSource() {
        return source;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public PreLimitCondition getPreLimitCondition() {
        return preLimitCondition;
    }

    public ConditionDtoExt getCondition() {
        return condition;
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }
}
