/*
 * Holds, for one attFileBoId and one query date, a plan DynamicObject and a side plan
 * DynamicObject. It has no equals or hashCode, so two instances with the same id and date still
 * count as different keys in hash collections.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class BillDutyDatePlanInfo {

    private long attFileBoId;
    private Date queryDate;
    private DynamicObject planDy;
    private DynamicObject sidePlanDy;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public void setPlanDy(DynamicObject planDy) {
        this.planDy = planDy;
    }

    public DynamicObject getSidePlanDy() {
        return sidePlanDy;
    }

    public void setSidePlanDy(DynamicObject sidePlanDy) {
        this.sidePlanDy = sidePlanDy;
    }
}
