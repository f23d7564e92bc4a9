/*
 * Holds one sharding detail as a flat, serializable set of seventeen long identifiers, each with a
 * plain getter and setter, plus a toString that prints them all. Because every field is a
 * primitive long, an id that was never set reads as 0 rather than null, so a reader cannot tell
 * "not set" apart from an id of 0. The setters do no validation: any value, including 0 or a
 * negative number, is stored as given.
 */
package kd.wtc.wtbs.business.task.sharding.std;

import java.io.Serializable;

/**
 * @Description 分片详情明细
 */
public class WTCTaskCalShardingDetail implements Serializable {

    /**
     * Fixed serial version id; if it changes, instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 434073049651713010L;

    /**
     * The fields carry no cross-field rule in this class; each one is set and read on its own.
     */
    private long attFileBoId;

    private long attFileId;

    private long attPersonId;

    private long depEmpJobId;

    private long attTagId;

    private long positionId;

    private long jobId;

    private long managingScopeId;

    private long companyId;

    private long adminOrgId;

    private long agreedWorkplaceId;

    private long orgId;

    private long affiliateAdminOrgId;

    private long empGroupId;

    private long dependencyId;

    private long dependencyTypeId;

    private long workplaceId;

    /**
     * The getters and setters are split across the class, but each field has exactly one getter
     * and one setter.
     */
    public long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public long getDepEmpJobId() {
        return depEmpJobId;
    }

    public void setDepEmpJobId(long depEmpJobId) {
        this.depEmpJobId = depEmpJobId;
    }

    public long getAttTagId() {
        return attTagId;
    }

    public void setAttTagId(long attTagId) {
        this.attTagId = attTagId;
    }

    /**
     * Each setter only assigns its field, so the order of setter calls does not matter and a later
     * call overwrites an earlier one.
     */
    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public void setManagingScopeId(long managingScopeId) {
        this.managingScopeId = managingScopeId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public void setAgreedWorkplaceId(long agreedWorkplaceId) {
        this.agreedWorkplaceId = agreedWorkplaceId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setAffiliateAdminOrgId(long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public void setEmpGroupId(long empGroupId) {
        this.empGroupId = empGroupId;
    }

    public void setDependencyId(long dependencyId) {
        this.dependencyId = dependencyId;
    }

    public void setDependencyTypeId(long dependencyTypeId) {
        this.dependencyTypeId = dependencyTypeId;
    }

    public void setWorkplaceId(long workplaceId) {
        this.workplaceId = workplaceId;
    }

    /**
     * These single-line getters return the raw stored value, or 0 when the matching setter was
     * never called.
     */
    public long getPositionId() {return positionId;}

    public long getJobId() {return jobId;}

    public long getManagingScopeId() {return managingScopeId;}

    public long getCompanyId() {return companyId;}

    public long getAdminOrgId() {return adminOrgId;}

    public long getAgreedWorkplaceId() {return agreedWorkplaceId;}

    public long getOrgId() {return orgId;}

    public long getAffiliateAdminOrgId() {return affiliateAdminOrgId;}

    public long getEmpGroupId() {return empGroupId;}

    public long getDependencyId() {return dependencyId;}

    public long getDependencyTypeId() {return dependencyTypeId;}

    public long getWorkplaceId() {return workplaceId;}

    @Override
    public String toString() {
        // Lists every field in declaration order; a field added to the class appears in logs only
        // if it is also added here.
        return "WTCTaskCalShardingDetail{" +
                "attFileBoId=" + attFileBoId +
                ", attFileId=" + attFileId +
                ", attPersonId=" + attPersonId +
                ", depEmpJobId=" + depEmpJobId +
                ", attTagId=" + attTagId +
                ", positionId=" + positionId +
                ", jobId=" + jobId +
                ", managingScopeId=" + managingScopeId +
                ", companyId=" + companyId +
                ", adminOrgId=" + adminOrgId +
                ", agreedWorkplaceId=" + agreedWorkplaceId +
                ", orgId=" + orgId +
                ", affiliateAdminOrgId=" + affiliateAdminOrgId +
                ", empGroupId=" + empGroupId +
                ", dependencyId=" + dependencyId +
                ", dependencyTypeId=" + dependencyTypeId +
                ", workplaceId=" + workplaceId +
                '}';
    }
}
