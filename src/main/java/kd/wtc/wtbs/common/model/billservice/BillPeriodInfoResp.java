/*
 * Result of a period check for one person; because the constructor is private, instances come only
 * from the static factories. The constructor copies the existence-check outcome into the advance,
 * after and max advance flags, so all of them start true on success and false on failure. Callers
 * then adjust single flags through setters. The missed periods and the tip text hold the failure
 * detail.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.util.Tuples;

public class BillPeriodInfoResp {

    private long personId;
    private boolean passPeriodExistCheck;
    private List<Tuples.Tuple2<LocalDate, LocalDate>> missPeriods;
    private boolean advancePeriodCheck;
    private boolean afterPeriodCheck;
    private boolean maxAdvancePeriodCheck;
    private boolean checkAdvance;
    private boolean checkAfter;
    private String tipInfo;

    /**
     * For example, (42, false, list) gives passPeriodExistCheck, advancePeriodCheck,
     * afterPeriodCheck and maxAdvancePeriodCheck all false. checkAdvance and checkAfter keep their
     * default false whatever the outcome.
     */
    private BillPeriodInfoResp(long personId, boolean passPeriodExistCheck, List<Tuples.Tuple2<LocalDate, LocalDate>> missPeriods) {
        this.personId = personId;
        this.passPeriodExistCheck = passPeriodExistCheck;
        this.missPeriods = missPeriods;
        this.advancePeriodCheck = passPeriodExistCheck;
        this.afterPeriodCheck = passPeriodExistCheck;
        this.maxAdvancePeriodCheck = passPeriodExistCheck;
    }

    /**
     * Passes an empty, mutable list, so getMissPeriods never returns null for a success.
     */
    public static BillPeriodInfoResp success(long personId) {
        return new BillPeriodInfoResp(personId, true, new ArrayList<>(0));
    }

    /**
     * Fails every check, with an empty missed-period list and the given tip text set afterward.
     */
    public static BillPeriodInfoResp failAll(long personId, String tipInfo) {
        BillPeriodInfoResp resp = new BillPeriodInfoResp(personId, false, new ArrayList<>(0));
        resp.setTipInfo(tipInfo);
        return resp;
    }

    /**
     * A null list is swapped for an empty one. A bare null literal as the second argument matches
     * both failAll overloads and won't compile without a cast.
     */
    public static BillPeriodInfoResp failAll(long personId, List<Tuples.Tuple2<LocalDate, LocalDate>> missPeriods) {
        return new BillPeriodInfoResp(personId, false, missPeriods == null ? new ArrayList<>(0) : missPeriods);
    }

    public long getPersonId() {
        return personId;
    }

    public boolean isPassPeriodExistCheck() {
        return passPeriodExistCheck;
    }

    public List<Tuples.Tuple2<LocalDate, LocalDate>> getMissPeriods() {
        return missPeriods;
    }

    public boolean isAdvancePeriodCheck() {
        return advancePeriodCheck;
    }

    public void setAdvancePeriodCheck(boolean advancePeriodCheck) {
        this.advancePeriodCheck = advancePeriodCheck;
    }

    public boolean isAfterPeriodCheck() {
        return afterPeriodCheck;
    }

    public void setAfterPeriodCheck(boolean afterPeriodCheck) {
        this.afterPeriodCheck = afterPeriodCheck;
    }

    public boolean isMaxAdvancePeriodCheck() {
        return maxAdvancePeriodCheck;
    }

    public void setMaxAdvancePeriodCheck(boolean maxAdvancePeriodCheck) {
        this.maxAdvancePeriodCheck = maxAdvancePeriodCheck;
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

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }
}
