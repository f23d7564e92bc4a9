/*
 * Collects the inputs for one range query at a base date: the file version, plan version, rule
 * version and calculation setting version objects, a side table object and two condition strings.
 * It has no behavior, equals or hashCode. Callers fill whichever fields they need, and instances
 * compare by reference.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;

import kd.bos.dataentity.entity.DynamicObject;

public class BillSetSpiltRangeQuery {

    /**
     * Uses LocalDate, which has no time or zone, unlike the Date fields in the other holders;
     * converting from a Date needs an explicit zone.
     */
    private LocalDate baseDate;
    private DynamicObject attFileVersionDy;
    private DynamicObject planVersionDy;
    private DynamicObject ruleVersionDy;
    private DynamicObject calSetVersionDy;
    private DynamicObject sideTableDy;
    /**
     * Both condition strings are kept as given, with no parsing or validation here.
     */
    private String engineCondition;
    private String limitCondition;

    public LocalDate getBaseDate() {
        return baseDate;
    }

    public void setBaseDate(LocalDate baseDate) {
        this.baseDate = baseDate;
    }

    public DynamicObject getAttFileVersionDy() {
        return attFileVersionDy;
    }

    public void setAttFileVersionDy(DynamicObject attFileVersionDy) {
        this.attFileVersionDy = attFileVersionDy;
    }

    public DynamicObject getPlanVersionDy() {
        return planVersionDy;
    }

    public void setPlanVersionDy(DynamicObject planVersionDy) {
        this.planVersionDy = planVersionDy;
    }

    public DynamicObject getRuleVersionDy() {
        return ruleVersionDy;
    }

    public void setRuleVersionDy(DynamicObject ruleVersionDy) {
        this.ruleVersionDy = ruleVersionDy;
    }

    public DynamicObject getCalSetVersionDy() {
        return calSetVersionDy;
    }

    public void setCalSetVersionDy(DynamicObject calSetVersionDy) {
        this.calSetVersionDy = calSetVersionDy;
    }

    public DynamicObject getSideTableDy() {
        return sideTableDy;
    }

    public void setSideTableDy(DynamicObject sideTableDy) {
        this.sideTableDy = sideTableDy;
    }

    public String getEngineCondition() {
        return engineCondition;
    }

    public void setEngineCondition(String engineCondition) {
        this.engineCondition = engineCondition;
    }

    public String getLimitCondition() {
        return limitCondition;
    }

    public void setLimitCondition(String limitCondition) {
        this.limitCondition = limitCondition;
    }
}
