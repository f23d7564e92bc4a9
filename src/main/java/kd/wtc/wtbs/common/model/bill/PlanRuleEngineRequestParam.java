/*
 * Holds the working state of one plan rule engine request. Its inputs are the attendance file,
 * shift, plan and date, a bu number, filter condition strings and policy ids. Scene input and
 * output parameter maps, a request parameter map and a response map sit between the input and the
 * results. Its results are a list of match result maps, a set of rule boids and the rule objects.
 * The class is not Serializable and does no checks. Each field is set and read on its own, so a
 * reader sees null for any step not yet filled.
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanRuleEngineRequestParam {

    private DynamicObject attFile;
    private DynamicObject shift;
    private DynamicObject plan;
    private Date date;
    /**
     * A plain String passed through as given.
     */
    private String buNumber;
    /**
     * Kept as a list of strings, so order and duplicates are preserved.
     */
    private List<String> filterConditionList;
    /**
     * A list rather than a set, so the same policy id can appear more than once.
     */
    private List<Long> policyIdList;
    /**
     * Both scene parameter maps are String-to-String, while requestParamMap holds DynamicObjects
     * by String key.
     */
    private Map<String, String> sceneInputParamMap;
    private Map<String, String> sceneOutputParamMap;
    private Map<String, DynamicObject> requestParamMap;
    /**
     * Values are typed as Object, so readers must cast what they take out.
     */
    private Map<String, Object> responseMap;
    private List<Map<String, Object>> matchResultList;
    /**
     * A set of Long ids, so duplicates collapse, while the rule field below holds a list of rule
     * DynamicObjects.
     */
    private Set<Long> ruleBoIds;
    /**
     * A list despite the singular name. PlanRuleEngineOutParam uses rules for its list and rule
     * for a single object.
     */
    private List<DynamicObject> rule;

    public DynamicObject getAttFile() {
        return attFile;
    }

    public void setAttFile(DynamicObject attFile) {
        this.attFile = attFile;
    }

    public DynamicObject getShift() {
        return shift;
    }

    public void setShift(DynamicObject shift) {
        this.shift = shift;
    }

    public DynamicObject getPlan() {
        return plan;
    }

    public void setPlan(DynamicObject plan) {
        this.plan = plan;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public List<String> getFilterConditionList() {
        return filterConditionList;
    }

    public void setFilterConditionList(List<String> filterConditionList) {
        this.filterConditionList = filterConditionList;
    }

    public List<Long> getPolicyIdList() {
        return policyIdList;
    }

    public void setPolicyIdList(List<Long> policyIdList) {
        this.policyIdList = policyIdList;
    }

    public Map<String, String> getSceneInputParamMap() {
        return sceneInputParamMap;
    }

    public void setSceneInputParamMap(Map<String, String> sceneInputParamMap) {
        this.sceneInputParamMap = sceneInputParamMap;
    }

    public Map<String, String> getSceneOutputParamMap() {
        return sceneOutputParamMap;
    }

    public void setSceneOutputParamMap(Map<String, String> sceneOutputParamMap) {
        this.sceneOutputParamMap = sceneOutputParamMap;
    }

    public Map<String, DynamicObject> getRequestParamMap() {
        return requestParamMap;
    }

    public void setRequestParamMap(Map<String, DynamicObject> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }

    public Map<String, Object> getResponseMap() {
        return responseMap;
    }

    public void setResponseMap(Map<String, Object> responseMap) {
        this.responseMap = responseMap;
    }

    public List<Map<String, Object>> getMatchResultList() {
        return matchResultList;
    }

    public void setMatchResultList(List<Map<String, Object>> matchResultList) {
        this.matchResultList = matchResultList;
    }

    public Set<Long> getRuleBoIds() {
        return ruleBoIds;
    }

    public void setRuleBoIds(Set<Long> ruleBoIds) {
        this.ruleBoIds = ruleBoIds;
    }

    public List<DynamicObject> getRule() {
        return rule;
    }

    public void setRule(List<DynamicObject> rule) {
        this.rule = rule;
    }
}
