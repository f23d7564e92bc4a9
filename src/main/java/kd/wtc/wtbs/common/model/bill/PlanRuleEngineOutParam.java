/*
 * Carries what a plan rule engine call produced for one plan and date: a list of rule
 * DynamicObjects, a single rule, a list of match result maps, and the attendance file object. This
 * class is not Serializable. Fields are plain getter/setter pairs that start as null.
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanRuleEngineOutParam {

    private DynamicObject plan;
    private Date date;
    /**
     * rules and rule are independent fields, a list and a single object. A caller can fill one
     * without the other, so readers must check the one they use.
     */
    private List<DynamicObject> rules;
    private DynamicObject rule;
    /**
     * Each entry is a map from String keys to untyped values, so readers cast what they take out.
     */
    private List<Map<String, Object>> matchResultList;
    private DynamicObject attFileDy;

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

    public List<DynamicObject> getRules() {
        return rules;
    }

    public void setRules(List<DynamicObject> rules) {
        this.rules = rules;
    }

    public DynamicObject getRule() {
        return rule;
    }

    public void setRule(DynamicObject rule) {
        this.rule = rule;
    }

    public List<Map<String, Object>> getMatchResultList() {
        return matchResultList;
    }

    public void setMatchResultList(List<Map<String, Object>> matchResultList) {
        this.matchResultList = matchResultList;
    }

    public DynamicObject getAttFileDy() {
        return attFileDy;
    }

    public void setAttFileDy(DynamicObject attFileDy) {
        this.attFileDy = attFileDy;
    }
}
