/*
 * Serializable check outcome whose constructor picks the state. The tip-only form records a
 * failure with a message and leaves the type null and size 0. The type-and-size form records a
 * pass with a null tip. There are no setters, so an instance cannot change after construction.
 */
package kd.wtc.wtbs.common.model.result;

import java.io.Serializable;

import kd.wtc.wtbs.common.enums.ApplyBillTypeEnum;

public class BillPeriodCheck implements Serializable {

    private boolean pass;
    private ApplyBillTypeEnum applyBillType;
    private int size;
    private String tip;

    private static final long serialVersionUID = 1L;

    public BillPeriodCheck(String tip) {
        this.pass = false;
        this.tip = tip;
    }

    public BillPeriodCheck(ApplyBillTypeEnum applyBillType, int size) {
        this.pass = true;
        this.applyBillType = applyBillType;
        this.size = size;
    }

    public boolean getPass() {
        return pass;
    }

    public ApplyBillTypeEnum getApplyBillType() {
        return applyBillType;
    }

    public int getSize() {
        return size;
    }

    public String getTip() {
        return tip;
    }
}
