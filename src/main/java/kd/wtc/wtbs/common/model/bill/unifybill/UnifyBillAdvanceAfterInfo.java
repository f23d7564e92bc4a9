/*
 * Collects, for one person, the inputs and outcome of the advance and after checks. For each side
 * it holds a detail object, a flag saying whether to check that side, and a nullable pass result.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.io.Serializable;

import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;

public class UnifyBillAdvanceAfterInfo implements Serializable {

    /**
     * Transient, so it is dropped when this object is serialized and reads back as null
     * afterwards.
     */
    private transient PeriodBillCheckResult periodBillCheckResult;
    private long personId;
    private Integer weekDayOffSet;
    /**
     * Boxed Boolean with three states: null until a result is set, then true or false. Callers
     * that unbox isPassAdvance or isPassAfter must handle null first.
     */
    private Boolean passAdvance;
    private Boolean passAfter;
    private UnifyAdvanceAndAfterDetail advanceInfo;
    private UnifyAdvanceAndAfterDetail afterInfo;
    /**
     * These primitive flags default to false, so a side is not marked for checking unless its
     * setter is called.
     */
    private boolean checkAdvance;
    private boolean checkAfter;

    private static final long serialVersionUID = 1L;

    public void setPassAdvance(Boolean passAdvance) {
        this.passAdvance = passAdvance;
    }

    public void setPassAfter(Boolean passAfter) {
        this.passAfter = passAfter;
    }

    public PeriodBillCheckResult getPeriodBillCheckResult() {
        return periodBillCheckResult;
    }

    public void setPeriodBillCheckResult(PeriodBillCheckResult periodBillCheckResult) {
        this.periodBillCheckResult = periodBillCheckResult;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public Integer getWeekDayOffSet() {
        return weekDayOffSet;
    }

    public void setWeekDayOffSet(Integer weekDayOffSet) {
        this.weekDayOffSet = weekDayOffSet;
    }

    /**
     * Returns the boxed value, so this is-style getter can return null.
     */
    public Boolean isPassAdvance() {
        return passAdvance;
    }

    public Boolean isPassAfter() {
        return passAfter;
    }

    public UnifyAdvanceAndAfterDetail getAdvanceInfo() {
        return advanceInfo;
    }

    public void setAdvanceInfo(UnifyAdvanceAndAfterDetail advanceInfo) {
        this.advanceInfo = advanceInfo;
    }

    public UnifyAdvanceAndAfterDetail getAfterInfo() {
        return afterInfo;
    }

    public void setAfterInfo(UnifyAdvanceAndAfterDetail afterInfo) {
        this.afterInfo = afterInfo;
    }

    public boolean isCheckAdvance() {
        return checkAdvance;
    }

    public void setCheckAdvance(boolean checkAdvance) {
        this.checkAdvance = checkAdvance;
    }

    public boolean isCheckAfter() {
        return checkAfter;
    }

    public void setCheckAfter(boolean checkAfter) {
        this.checkAfter = checkAfter;
    }
}
