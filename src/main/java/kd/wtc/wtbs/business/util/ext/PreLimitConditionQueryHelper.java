/*
 * Presents an AttfileLimitScope as the SDK PreLimitCondition interface. Condition logic can then
 * read an employee's gender, age, service/entry/regular dates, labor relation status, job level
 * and grade, sequence, workplace and dependency type. Each getter maps one camel-case name onto
 * the scope's lower-case accessor, with no conversion or default value.
 */
package kd.wtc.wtbs.business.util.ext;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.core.chain.PreLimitCondition;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

public class PreLimitConditionQueryHelper implements PreLimitCondition {

    /**
     * The scope must not be null, because every getter dereferences it directly.
     */
    private final AttfileLimitScope scope;

    public PreLimitConditionQueryHelper(AttfileLimitScope scope) {
        this.scope = scope;
    }

    @Override
    public Long getGender() {
        return scope.getGender();
    }

    @Override
    public Integer getAge() {
        // Age stays an Integer, so a missing age passes through as null rather than zero.
        return scope.getAge();
    }

    @Override
    public Date getBeginServiceDate() {
        return scope.getBeginservicedate();
    }

    @Override
    public Date getEntryDate() {
        return scope.getEntrydate();
    }

    @Override
    public Date getRegularDate() {
        return scope.getRegulardate();
    }

    @Override
    public Long getLaborRelStatus() {
        return scope.getLaborrelstatus();
    }

    @Override
    public Long getJobLevel() {
        return scope.getJoblevel();
    }

    @Override
    public Long getJobGrade() {
        return scope.getJobgrade();
    }

    @Override
    public Long getObSeq() {
        return scope.getObseq();
    }

    @Override
    public Long getWorkPlace() {
        return scope.getWorkplace();
    }

    @Override
    public Long getDependencyType() {
        return scope.getDependencytype();
    }
}
