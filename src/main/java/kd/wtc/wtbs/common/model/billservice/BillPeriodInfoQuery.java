/*
 * Gathers the inputs for a period check on one person: the dates to verify, a
 * PeriodBillCheckResult, three optional integer limits named maxAdvance, advance and after, and
 * the two flags checkAdvance and checkAfter.
 */
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;
import java.util.Set;

import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;

public class BillPeriodInfoQuery {

    /**
     * A primitive long, so an unset person id reads as 0.
     */
    private long personId;
    private Set<LocalDate> verifyDate;
    private PeriodBillCheckResult periodBillCheckResult;
    /**
     * All three limits are boxed Integer, so null marks an unset limit. Unboxing one into an int
     * without a null check throws NullPointerException.
     */
    private Integer maxAdvance;
    private Integer advance;
    private Integer after;
    /**
     * Both flags are primitive and stay false until set.
     */
    private boolean checkAdvance;
    private boolean checkAfter;

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public Set<LocalDate> getVerifyDate() {
        return verifyDate;
    }

    public void setVerifyDate(Set<LocalDate> verifyDate) {
        this.verifyDate = verifyDate;
    }

    public PeriodBillCheckResult getPeriodBillCheckResult() {
        return periodBillCheckResult;
    }

    public void setPeriodBillCheckResult(PeriodBillCheckResult periodBillCheckResult) {
        this.periodBillCheckResult = periodBillCheckResult;
    }

    public Integer getMaxAdvance() {
        return maxAdvance;
    }

    public void setMaxAdvance(Integer maxAdvance) {
        this.maxAdvance = maxAdvance;
    }

    public Integer getAdvance() {
        return advance;
    }

    public void setAdvance(Integer advance) {
        this.advance = advance;
    }

    public Integer getAfter() {
        return after;
    }

    public void setAfter(Integer after) {
        this.after = after;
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
