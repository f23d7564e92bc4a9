/*
 * Serializable record of one calculation unit within a task: the person and attendance file being
 * calculated, the file version, the organisational and assignment context ids, the actual
 * calculation time span, the detail status, and any error code and text. Every link is a primitive
 * long id rather than an object reference, so an unset link reads as 0, while the dates, status
 * and error strings stay null until set. The class only stores values through its accessors and
 * renders them in toString.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;

public class WTCCalTaskDetailEntity implements Serializable {

    /**
     * Fixed serial version so that previously serialized details still deserialize; changing it
     * breaks that.
     */
    private static final long serialVersionUID = -5624756418852451105L;
    /**
     * 唯一id
     */
    private long id;
    /**
     * 任务id
     */
    private long taskId;
    /**
     * 子任务id
     */
    private long subTaskId;
    /**
     * 考勤人员
     */
    private long attPersonId;
    /**
     * 考勤档案
     */
    private long attFileId;
    /**
     * 考勤档案版本id
     */
    private long attFileBoId;
    /**
     * 任职经历
     */
    private long attPersonJobId;
    /**
     * 考勤项目
     */
    private long attTagId;
    /**
     * 岗位
     */
    private long positionId;
    /**
     * 职位
     */
    private long jobId;
    /**
     * 管理范围
     */
    private long managingScopeId;
    /**
     * 公司
     */
    private long companyId;
    /**
     * 行政组织
     */
    private long adminOrgId;
    /**
     * 约定区域
     */
    private long agreedLocationId;
    /**
     * 组织
     */
    private long orgId;
    /**
     * 附属行政组织
     */
    private long affiliateAdminOrgId;
    /**
     * 员工群组
     */
    private long empGroupId;
    /**
     * 工作组维护id
     */
    private long dependencyId;
    /**
     * 工作组类型
     */
    private long dependencyTypeId;
    /**
     * 工作地
     */
    private long workplaceId;
    /**
     * 实际核算开始时间
     */
    private Date realCalStartDate;
    /**
     * 实际核算结束时间
     */
    private Date realCalEndDate;
    /**
     * 状态
     */
    private WTCTaskDetailStatus taskDetailState;
    /**
     * 错误编号
     */
    private String exCode;
    /**
     * 错误信息
     */
    private String exInfo;

    /**
     * The detail's own id; as a primitive long it reads 0 before setId is called.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Task and sub-task are referenced only by id; nothing here checks that subTaskId belongs to
     * taskId.
     */
    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    /**
     * The file id and the file version id are set separately, so keeping the version consistent
     * with its file is left to the caller.
     */
    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttPersonJobId() {
        return attPersonJobId;
    }

    public void setAttPersonJobId(long attPersonJobId) {
        this.attPersonJobId = attPersonJobId;
    }

    public long getAttTagId() {
        return attTagId;
    }

    public void setAttTagId(long attTagId) {
        this.attTagId = attTagId;
    }

    /**
     * Position, job and the organisation ids below are independent fields stored as given; none is
     * derived from another.
     */
    public long getPositionId() {
        return positionId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public long getManagingScopeId() {
        return managingScopeId;
    }

    public void setManagingScopeId(long managingScopeId) {
        this.managingScopeId = managingScopeId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public long getAgreedLocationId() {
        return agreedLocationId;
    }

    public void setAgreedLocationId(long agreedLocationId) {
        this.agreedLocationId = agreedLocationId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public long getEmpGroupId() {
        return empGroupId;
    }

    public void setEmpGroupId(long empGroupId) {
        this.empGroupId = empGroupId;
    }

    /**
     * Dependency id and dependency type id are likewise separate, with no check that the type
     * matches the dependency.
     */
    public long getDependencyId() {
        return dependencyId;
    }

    public void setDependencyId(long dependencyId) {
        this.dependencyId = dependencyId;
    }

    public long getDependencyTypeId() {
        return dependencyTypeId;
    }

    public void setDependencyTypeId(long dependencyTypeId) {
        this.dependencyTypeId = dependencyTypeId;
    }

    public long getWorkplaceId() {
        return workplaceId;
    }

    public void setWorkplaceId(long workplaceId) {
        this.workplaceId = workplaceId;
    }

    /**
     * Returns the stored Date reference itself, so a caller that mutates it changes this entity's
     * start time too.
     */
    public Date getRealCalStartDate() {
        return realCalStartDate;
    }

    /**
     * Start and end are not compared, so an end before the start is accepted.
     */
    public void setRealCalStartDate(Date realCalStartDate) {
        this.realCalStartDate = realCalStartDate;
    }

    public Date getRealCalEndDate() {
        return realCalEndDate;
    }

    /**
     * Same reference behaviour as the start-date setter: the Date is kept, not copied.
     */
    public void setRealCalEndDate(Date realCalEndDate) {
        this.realCalEndDate = realCalEndDate;
    }

    /**
     * Null until set, since the status is an object type with no default.
     */
    public WTCTaskDetailStatus getTaskDetailState() {
        return taskDetailState;
    }

    public void setTaskDetailState(WTCTaskDetailStatus taskDetailState) {
        this.taskDetailState = taskDetailState;
    }

    public String getExCode() {
        return exCode;
    }

    /**
     * Error code and message are separate fields; setting one leaves the other as it was.
     */
    public void setExCode(String exCode) {
        this.exCode = exCode;
    }

    public String getExInfo() {
        return exInfo;
    }

    public void setExInfo(String exInfo) {
        this.exInfo = exInfo;
    }

    @Override
    public String toString() {
        // Error code and text are wrapped in single quotes, so a null shows as 'null', while ids,
        // dates and the status are printed bare.
        return "WTCCalTaskDetailEntity{" +
                "id=" + id +
                ", taskId=" + taskId +
                ", subTaskId=" + subTaskId +
                ", attPersonId=" + attPersonId +
                ", attFileId=" + attFileId +
                ", attFileBoId=" + attFileBoId +
                ", attPersonJobId=" + attPersonJobId +
                ", attTagId=" + attTagId +
                ", positionId=" + positionId +
                ", jobId=" + jobId +
                ", managingScopeId=" + managingScopeId +
                ", companyId=" + companyId +
                ", adminOrgId=" + adminOrgId +
                ", agreedLocationId=" + agreedLocationId +
                ", orgId=" + orgId +
                ", affiliateAdminOrgId=" + affiliateAdminOrgId +
                ", empGroupId=" + empGroupId +
                ", dependencyId=" + dependencyId +
                ", dependencyTypeId=" + dependencyTypeId +
                ", workplaceId=" + workplaceId +
                ", realCalStartDate=" + realCalStartDate +
                ", realCalEndDate=" + realCalEndDate +
                ", taskDetailState=" + taskDetailState +
                ", exCode='" + exCode + '\'' +
                ", exInfo='" + exInfo + '\'' +
                '}';
    }
}
