/*
 * Holds the setup data for the plan rule engine: plan policy and plan scene DynamicObjects keyed
 * by Long id, the boid sets of attendance files and persons, and a begin and end date. Unlike
 * PlanRuleEngineInParam, this class is not Serializable. Callers set each field independently, and
 * nothing here checks them against one another.
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanRuleEngineInitParam {

    /**
     * Setters store maps and sets by reference without copying, so a caller's later changes to
     * them show through here.
     */
    private Map<Long, DynamicObject> planPolicyMap;
    private Map<Long, DynamicObject> planSceneMap;
    private Set<Long> attFileBoIds;
    private Set<Long> attPersonBoIds;
    /**
     * beginDate and endDate are not checked for order, and a null date stays null.
     */
    private Date beginDate;
    private Date endDate;

    public Map<Long, DynamicObject> getPlanPolicyMap() {
        return planPolicyMap;
    }

    public void setPlanPolicyMap(Map<Long, DynamicObject> planPolicyMap) {
        this.planPolicyMap = planPolicyMap;
    }

    public Map<Long, DynamicObject> getPlanSceneMap() {
        return planSceneMap;
    }

    public void setPlanSceneMap(Map<Long, DynamicObject> planSceneMap) {
        this.planSceneMap = planSceneMap;
    }

    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(Set<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public Set<Long> getAttPersonBoIds() {
        return attPersonBoIds;
    }

    public void setAttPersonBoIds(Set<Long> attPersonBoIds) {
        this.attPersonBoIds = attPersonBoIds;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
