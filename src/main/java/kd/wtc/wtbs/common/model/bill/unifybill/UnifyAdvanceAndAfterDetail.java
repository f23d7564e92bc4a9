/*
 * Serializable settings for one side of the advance or after check: a verify flag, a unit string
 * and a count.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.io.Serializable;

public class UnifyAdvanceAndAfterDetail implements Serializable {

    private boolean needVerify;
    private String advanceAfterUnit;
    /**
     * Boxed, so null means no count was set, which is different from zero.
     */
    private Integer advanceAfterNum;

    private static final long serialVersionUID = 1L;

    public boolean isNeedVerify() {
        return needVerify;
    }

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }

    public String getAdvanceAfterUnit() {
        return advanceAfterUnit;
    }

    public void setAdvanceAfterUnit(String advanceAfterUnit) {
        this.advanceAfterUnit = advanceAfterUnit;
    }

    public Integer getAdvanceAfterNum() {
        return advanceAfterNum;
    }

    public void setAdvanceAfterNum(Integer advanceAfterNum) {
        this.advanceAfterNum = advanceAfterNum;
    }
}
