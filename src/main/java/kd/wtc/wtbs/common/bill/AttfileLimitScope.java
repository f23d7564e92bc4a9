/*
 * Mutable bean holding the person attributes of an attendance file version that condition matching
 * reads: gender, age, service, entry and regular dates, labour relation status, job level and
 * grade, obseq, workplace, dependency type and dependency, employee group, org and affiliated
 * admin org. Every field is a wrapper or Date, so null means no value for that attribute, and the
 * class has plain getters and setters only.
 */
package kd.wtc.wtbs.common.bill;

import java.util.Date;

/**
 * 考勤档案版本在条件匹配（限制范围、运算项条件）中用到的人员维度取值。
 */
public class AttfileLimitScope {

    private Long gender;
    /**
     * Integer rather than int, so an unknown age is null instead of 0.
     */
    private Integer age;
    /**
     * The three dates are kept as Date objects, each null until set.
     */
    private Date beginservicedate;
    private Date entrydate;
    private Date regulardate;
    private Long laborrelstatus;
    private Long joblevel;
    private Long jobgrade;
    private Long obseq;
    private Long workplace;
    private Long dependencytype;
    private Long dependency;
    /**
     * The organisation dimensions below sit next to empGroup and are all Long, each null until
     * set.
     */
    private Long empGroup;
    private Long org;
    private Long affiliateadminorg;

    public Long getGender() {
        return gender;
    }

    public void setGender(Long gender) {
        this.gender = gender;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Date getBeginservicedate() {
        return beginservicedate;
    }

    public void setBeginservicedate(Date beginservicedate) {
        this.beginservicedate = beginservicedate;
    }

    public Date getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(Date entrydate) {
        this.entrydate = entrydate;
    }

    public Date getRegulardate() {
        return regulardate;
    }

    public void setRegulardate(Date regulardate) {
        this.regulardate = regulardate;
    }

    public Long getLaborrelstatus() {
        return laborrelstatus;
    }

    public void setLaborrelstatus(Long laborrelstatus) {
        this.laborrelstatus = laborrelstatus;
    }

    public Long getJoblevel() {
        return joblevel;
    }

    public void setJoblevel(Long joblevel) {
        this.joblevel = joblevel;
    }

    public Long getJobgrade() {
        return jobgrade;
    }

    public void setJobgrade(Long jobgrade) {
        this.jobgrade = jobgrade;
    }

    public Long getObseq() {
        return obseq;
    }

    public void setObseq(Long obseq) {
        this.obseq = obseq;
    }

    public Long getWorkplace() {
        return workplace;
    }

    public void setWorkplace(Long workplace) {
        this.workplace = workplace;
    }

    public Long getDependencytype() {
        return dependencytype;
    }

    public void setDependencytype(Long dependencytype) {
        this.dependencytype = dependencytype;
    }

    public Long getDependency() {
        return dependency;
    }

    public void setDependency(Long dependency) {
        this.dependency = dependency;
    }

    public Long getEmpGroup() {
        return empGroup;
    }

    public void setEmpGroup(Long empGroup) {
        this.empGroup = empGroup;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getAffiliateadminorg() {
        return affiliateadminorg;
    }

    public void setAffiliateadminorg(Long affiliateadminorg) {
        this.affiliateadminorg = affiliateadminorg;
    }
}
