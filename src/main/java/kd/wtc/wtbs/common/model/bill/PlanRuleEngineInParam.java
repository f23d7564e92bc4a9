/*
 * Gives one plan rule engine call its input: the attendance file, shift and plan as
 * DynamicObjects, plus a date. The class is Serializable, but the three DynamicObjects are
 * transient. After Java serialization only the date survives, and the other getters return null
 * until the objects are set again.
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class PlanRuleEngineInParam implements Serializable {

    /**
     * Transient, so this field, the shift and the plan are all lost on Java serialization.
     */
    private transient DynamicObject attFile;
    private transient DynamicObject shift;
    private transient DynamicObject plan;
    private Date date;

    private static final long serialVersionUID = 1L;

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
}
