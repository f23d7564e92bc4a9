/*
 * Flat report row that extends PerAttPeriod with the file's id and dates, person and organisation
 * details, position and job, period display data, status strings, and lock and storage audit
 * values. It only stores values: a report builder fills it through the setters and a view reads
 * them back through the getters. Fields mix primitives and wrappers, which decides the defaults.
 * Primitive ids and counts read as 0 when never set, while the two user ids read as null.
 */
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

public class PerAttPeriodReport extends PerAttPeriod {

    /**
     * Primitive long, so an unset file id reads as 0 and cannot be told apart from a stored 0.
     */
    private long attFileId;
    /**
     * The two dates are stored as given; nothing checks that the start precedes the end or that
     * either is present.
     */
    private Date fileStartDate;
    private Date fileEndDate;
    private String personName;
    private String personNumber;
    /**
     * Each organisational item keeps its id as a primitive long beside a display name. Nothing
     * checks that the pair agrees, so both setters must be called when the reference changes.
     */
    private long adminOrgId;
    private String departmentName;
    private long affiliateAdminOrgId;
    private String affiliateAdminOrg;
    private long companyId;
    private String companyName;
    private long positionId;
    private String positionName;
    private long jobId;
    private String jobName;
    /**
     * From here to agreedlocationName only names are held, with no ids. These columns can be shown
     * but cannot be used to look up the referenced record again.
     */
    private String orgName;
    private String empgroupName;
    private String dependencyName;
    private String dependencytypeName;
    private String workplaceName;
    private String managingscopeName;
    private String agreedlocationName;
    /**
     * Period display strings kept apart from the superclass; nothing keeps them in step with the
     * fields PerAttPeriod holds itself, so the filler must set both consistently.
     */
    private String perAttPeriodCode;
    private String mhsaName;
    private String loopType;
    /**
     * A full Date, so it carries a time of day as well as the calendar date.
     */
    private Date periodCreatTime;
    /**
     * A primitive long count that defaults to 0. It is not derived from any dates here, so whoever
     * fills the row must compute and set it.
     */
    private long dayNumber;
    /**
     * Both flags default to false; nothing links them to the same-named flags on
     * PerAttPeriodGenParam.
     */
    private boolean changeTime;
    private boolean maybeCultByParam;
    /**
     * The three statuses are free strings; no enum or check limits their values, so consumers must
     * compare against whatever codes the producer writes.
     */
    private String lockStatus;
    private String storageStatus;
    private String frozenStatus;
    /**
     * The lock time and locking user's id; the id is a Long wrapper and stays null until set.
     */
    private Date lockTime;
    private Long lockerId;
    /**
     * The same pairing for storage: a time plus a nullable user id.
     */
    private Date storageTime;
    private Long storageerId;

    private static final long serialVersionUID = 1L;

    public long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    public Date getFileStartDate() {
        return fileStartDate;
    }

    public void setFileStartDate(Date fileStartDate) {
        this.fileStartDate = fileStartDate;
    }

    public Date getFileEndDate() {
        return fileEndDate;
    }

    public void setFileEndDate(Date fileEndDate) {
        this.fileEndDate = fileEndDate;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public String getAffiliateAdminOrg() {
        return affiliateAdminOrg;
    }

    public void setAffiliateAdminOrg(String affiliateAdminOrg) {
        this.affiliateAdminOrg = affiliateAdminOrg;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public long getPositionId() {
        return positionId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getEmpgroupName() {
        return empgroupName;
    }

    public void setEmpgroupName(String empgroupName) {
        this.empgroupName = empgroupName;
    }

    public String getDependencyName() {
        return dependencyName;
    }

    public void setDependencyName(String dependencyName) {
        this.dependencyName = dependencyName;
    }

    public String getDependencytypeName() {
        return dependencytypeName;
    }

    public void setDependencytypeName(String dependencytypeName) {
        this.dependencytypeName = dependencytypeName;
    }

    public String getWorkplaceName() {
        return workplaceName;
    }

    public void setWorkplaceName(String workplaceName) {
        this.workplaceName = workplaceName;
    }

    public String getManagingscopeName() {
        return managingscopeName;
    }

    public void setManagingscopeName(String managingscopeName) {
        this.managingscopeName = managingscopeName;
    }

    public String getAgreedlocationName() {
        return agreedlocationName;
    }

    public void setAgreedlocationName(String agreedlocationName) {
        this.agreedlocationName = agreedlocationName;
    }

    public String getPerAttPeriodCode() {
        return perAttPeriodCode;
    }

    public void setPerAttPeriodCode(String perAttPeriodCode) {
        this.perAttPeriodCode = perAttPeriodCode;
    }

    public String getMhsaName() {
        return mhsaName;
    }

    public void setMhsaName(String mhsaName) {
        this.mhsaName = mhsaName;
    }

    public String getLoopType() {
        return loopType;
    }

    public void setLoopType(String loopType) {
        this.loopType = loopType;
    }

    public Date getPeriodCreatTime() {
        return periodCreatTime;
    }

    public void setPeriodCreatTime(Date periodCreatTime) {
        this.periodCreatTime = periodCreatTime;
    }

    /**
     * Returns the stored count unchanged, which is 0 when never set.
     */
    public long getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(long dayNumber) {
        this.dayNumber = dayNumber;
    }

    public boolean isChangeTime() {
        return changeTime;
    }

    public void setChangeTime(boolean changeTime) {
        this.changeTime = changeTime;
    }

    public boolean isMaybeCultByParam() {
        return maybeCultByParam;
    }

    public void setMaybeCultByParam(boolean maybeCultByParam) {
        this.maybeCultByParam = maybeCultByParam;
    }

    public String getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getStorageStatus() {
        return storageStatus;
    }

    public void setStorageStatus(String storageStatus) {
        this.storageStatus = storageStatus;
    }

    public String getFrozenStatus() {
        return frozenStatus;
    }

    public void setFrozenStatus(String frozenStatus) {
        this.frozenStatus = frozenStatus;
    }

    public Date getLockTime() {
        return lockTime;
    }

    public void setLockTime(Date lockTime) {
        this.lockTime = lockTime;
    }

    /**
     * May return null; assigning the result to a primitive long unboxes it and throws
     * NullPointerException when no locker was set.
     */
    public Long getLockerId() {
        return lockerId;
    }

    public void setLockerId(Long lockerId) {
        this.lockerId = lockerId;
    }

    public Date getStorageTime() {
        return storageTime;
    }

    public void setStorageTime(Date storageTime) {
        this.storageTime = storageTime;
    }

    /**
     * Same null behaviour as getLockerId: unboxing an unset value throws NullPointerException.
     */
    public Long getStorageerId() {
        return storageerId;
    }

    public void setStorageerId(Long storageerId) {
        this.storageerId = storageerId;
    }
}
