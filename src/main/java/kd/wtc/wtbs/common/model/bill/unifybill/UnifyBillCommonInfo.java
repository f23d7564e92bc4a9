/*
 * Shared working data for one whole unify-bill call, created by UnifyBillInfoContext. It holds
 * plan rule engine outputs, a map from a Long key to DynamicObject lists, and a min and a max
 * date.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;

public class UnifyBillCommonInfo {

    private List<PlanRuleEngineOutParam> planRuleEngineOutParam;
    private Map<Long, List<DynamicObject>> attFileBoIdAndVersionDy;
    private Date minDate;
    private Date maxDate;

    /**
     * Both dates are midnight in the JVM default time zone, so their exact instants depend on that
     * zone. They start inverted, with min after max, so the pair is not a valid range until a date
     * is recorded.
     */
    public UnifyBillCommonInfo() {
        // sentinels: any real date moves them
        this.minDate = Date.from(LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
        this.maxDate = Date.from(LocalDate.of(1900, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public List<PlanRuleEngineOutParam> getPlanRuleEngineOutParam() {
        return planRuleEngineOutParam;
    }

    public void setPlanRuleEngineOutParam(List<PlanRuleEngineOutParam> planRuleEngineOutParam) {
        this.planRuleEngineOutParam = planRuleEngineOutParam;
    }

    public Map<Long, List<DynamicObject>> getAttFileBoIdAndVersionDy() {
        return attFileBoIdAndVersionDy;
    }

    public void setAttFileBoIdAndVersionDy(Map<Long, List<DynamicObject>> attFileBoIdAndVersionDy) {
        this.attFileBoIdAndVersionDy = attFileBoIdAndVersionDy;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
