/*
 * Groups a BillServiceBaseSetInfo, a BillPeriodCheck, a maximum limit unit and number, and a pass
 * flag into one response.
 */
package kd.wtc.wtbs.common.model.billservice;

import kd.wtc.wtbs.common.model.result.BillPeriodCheck;

public class BillServiceMaxAdvLimitResp {

    private BillServiceBaseSetInfo baseSetInfo;
    private BillPeriodCheck billPeriodCheck;
    /**
     * Null until set; no unit value is checked here.
     */
    private String maxLimitUnit;
    /**
     * A primitive int, so an unset number reads as 0 and cannot be told apart from a real limit of
     * 0.
     */
    private int maxLimitNum;
    /**
     * Defaults to false until set.
     */
    private boolean passCheck;

    public BillServiceBaseSetInfo getBaseSetInfo() {
        return baseSetInfo;
    }

    public void setBaseSetInfo(BillServiceBaseSetInfo baseSetInfo) {
        this.baseSetInfo = baseSetInfo;
    }

    public BillPeriodCheck getBillPeriodCheck() {
        return billPeriodCheck;
    }

    public void setBillPeriodCheck(BillPeriodCheck billPeriodCheck) {
        this.billPeriodCheck = billPeriodCheck;
    }

    public String getMaxLimitUnit() {
        return maxLimitUnit;
    }

    public void setMaxLimitUnit(String maxLimitUnit) {
        this.maxLimitUnit = maxLimitUnit;
    }

    public int getMaxLimitNum() {
        return maxLimitNum;
    }

    public void setMaxLimitNum(int maxLimitNum) {
        this.maxLimitNum = maxLimitNum;
    }

    public boolean isPassCheck() {
        return passCheck;
    }

    public void setPassCheck(boolean passCheck) {
        this.passCheck = passCheck;
    }
}
