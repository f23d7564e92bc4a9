/*
 * Groups a BillServiceBaseNewSetInfo, a BillPeriodInfoResp, a limit unit and number, a pass flag
 * and the bill DynamicObject into one response.
 */
package kd.wtc.wtbs.common.model.billservice;

import kd.bos.dataentity.entity.DynamicObject;

public class BillServiceAdvAfterResp {

    private BillServiceBaseNewSetInfo baseSetInfo;
    private BillPeriodInfoResp billPeriodInfoResp;
    private String limitUnit;
    /**
     * Boxed, so a missing limit stays null. The primitive int limit in BillServiceMaxAdvLimitResp
     * reads 0 when unset instead.
     */
    private Integer limitNum;
    /**
     * Defaults to false, so a response whose flag is never set reads as not passed.
     */
    private boolean passCheck;
    private DynamicObject billDy;

    public BillServiceBaseNewSetInfo getBaseSetInfo() {
        return baseSetInfo;
    }

    public void setBaseSetInfo(BillServiceBaseNewSetInfo baseSetInfo) {
        this.baseSetInfo = baseSetInfo;
    }

    public BillPeriodInfoResp getBillPeriodInfoResp() {
        return billPeriodInfoResp;
    }

    public void setBillPeriodInfoResp(BillPeriodInfoResp billPeriodInfoResp) {
        this.billPeriodInfoResp = billPeriodInfoResp;
    }

    public String getLimitUnit() {
        return limitUnit;
    }

    public void setLimitUnit(String limitUnit) {
        this.limitUnit = limitUnit;
    }

    public Integer getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(Integer limitNum) {
        this.limitNum = limitNum;
    }

    public boolean isPassCheck() {
        return passCheck;
    }

    public void setPassCheck(boolean passCheck) {
        this.passCheck = passCheck;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }
}
