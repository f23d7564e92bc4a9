/*
 * Holds one time-sequenced version of a person's position assignment: person and employee ids, the
 * company, organization, position and job it points to, its status and type, work place, dates,
 * and assignment and serial numbers. Two withTimeSeq factories exist, one handing a TimeSeqInfo to
 * the superclass and one using the no-argument constructor. Both return a Builder whose setters
 * write into the entity until build() releases it. Four deprecated fields can also hold Company,
 * AdminOrg, Position and Job objects beside the plain id fields; nothing here keeps an object and
 * its matching id in step.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * description: 岗位基础信息实体 (wtp_empposorgrel_b)
 *
 */
public class EmpPosOrgRel extends AbstractTimeSeqVersion implements Serializable {
    /**
     * Pins the serialized form; changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 7653742132460170390L;
    /**
     * 人员
     */
    private Long     person;
    /**
     * 雇员
     */
    private Long     employee;
    private String   name;
    /**
     * Filled through busiNumber(); unlike the other String fields, toString prints it without
     * surrounding quotes.
     */
    private String   busiNumber;
    /**
     * 任职经历
     **/
    private Long     cmpEmp;
    /**
     * 主任职
     **/
    private String   isPrimary;
    /**
     * 所属公司
     **/
    private Long     company;
    /**
     * 所属组织
     **/
    private Long     adminOrg;
    /**
     * 岗位
     **/
    private Long     position;
    /**
     * 职位
     **/
    private Long     job;
    /**
     * 开始日期
     **/
    private Date     startDate;
    /**
     * 结束日期
     */
    private Date     endDate;
    /**
     * 失效日期
     **/
    private Date     sysEndDate;
    /**
     * 任职状态
     */
    private Long     posStatus;
    /**
     * 岗位类型
     */
    private Long     posType;
    /**
     * 工作地点
     */
    private Long     workplace;
    /**
     * 合同工作地点
     * 自有的合同工作地点字段已废弃
     */
    @Deprecated
    private Long     contractWorkplace;
    /** 兼岗组织 **/
    private Long     depEmp;

    /**
     * @deprecated
     * 公司
     */
    @Deprecated
    private Company  companyModel;
    /**
     * @deprecated
     * 行政组织
     */
    @Deprecated
    private AdminOrg adminOrgModel;
    /**
     * @deprecated
     * 岗位
     */
    @Deprecated
    private Position positionModel;
    /**
     * @deprecated
     * 职位
     */
    @Deprecated
    private Job      jobModel;
    /**
     * 指派单号
     */
    private String   assignNo;
    /**
     * 子业务流水号
     */
    private String   serialNo;

    /**
     * Protected rather than private, so subclasses and this package can create an instance without
     * time-sequence info; the no-argument withTimeSeq relies on it.
     */
    protected EmpPosOrgRel() {
    }

    /**
     * Passes the time-sequence info up to AbstractTimeSeqVersion; only the one-argument factory
     * calls it here.
     */
    protected EmpPosOrgRel(TimeSeqInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    /**
     * Builds on the no-argument constructor, so the superclass constructor taking TimeSeqInfo is
     * not called for this entity.
     */
    public static EmpPosOrgRel.Builder withTimeSeq() {
        return new EmpPosOrgRel.Builder(new EmpPosOrgRel());
    }

    /**
     * Accepts the TimeSeqInfo interface, where the factories of EmpEntRel, EmpJobRel and Employee
     * require TimeSeqInfoImpl.
     */
    public static EmpPosOrgRel.Builder withTimeSeq(TimeSeqInfo timeSeqEntity) {
        return new EmpPosOrgRel.Builder(new EmpPosOrgRel(timeSeqEntity));
    }

    public String getBusiNumber() {
        return busiNumber;
    }

    /**
     * Returns the text stored by Builder.primary. The flag is kept as a String rather than a
     * boolean, so callers compare its value themselves, and null means it was never set.
     */
    public String getIsPrimary() {
        return isPrimary;
    }

    public Long getCompany() {
        return company;
    }

    public Long getAdminOrg() {
        return adminOrg;
    }

    public Long getPosition() {
        return position;
    }

    public Long getJob() {
        return job;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getSysEndDate() {
        return sysEndDate;
    }

    public Long getPosStatus() {
        return posStatus;
    }

    public Long getPosType() {
        return posType;
    }

    public Long getWorkplace() {
        return workplace;
    }

    public Long getDepEmp() {
        return depEmp;
    }

    public String getName() {
        return name;
    }

    public Long getCmpEmp() {
        return cmpEmp;
    }

    /**
     * Returns only what companyModel() stored. It is not derived from company, so it can be null
     * while company holds an id; the other three model getters below behave the same way.
     */
    public Company getCompanyModel() {
        return companyModel;
    }

    public AdminOrg getAdminOrgModel() {
        return adminOrgModel;
    }

    public Position getPositionModel() {
        return positionModel;
    }

    public Job getJobModel() {
        return jobModel;
    }

    /**
     * Still readable and printed by toString despite the deprecation; it holds whatever
     * contractWorkplace() stored.
     */
    public Long getContractWorkplace() {
        return contractWorkplace;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getAssignNo() {
        return assignNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public Long getPerson() {
        return person;
    }

    public Long getEmployee() {
        return employee;
    }


    /**
     * Setters assign straight into the wrapped entity and return the same builder for chaining;
     * the last call for a field wins, and null is stored as given.
     */
    public static class Builder {
        private EmpPosOrgRel entity;

        protected Builder(EmpPosOrgRel entity) {
            this.entity = entity;
        }

        public Builder contractWorkplace(Long contractWorkplace) {
            entity.contractWorkplace = contractWorkplace;
            return this;
        }

        public Builder name(String name) {
            entity.name = name;
            return this;
        }

        public Builder cmpEmp(Long cmpEmp) {
            entity.cmpEmp = cmpEmp;
            return this;
        }

        public Builder person(Long person) {
            entity.person = person;
            return this;
        }

        public Builder employee(Long employee) {
            entity.employee = employee;
            return this;
        }

        /**
         * Named primary, but it fills isPrimary, which getIsPrimary reads back.
         */
        public Builder primary(String primary) {
            entity.isPrimary = primary;
            return this;
        }

        public Builder company(Long company) {
            entity.company = company;
            return this;
        }

        public Builder adminOrg(Long adminOrg) {
            entity.adminOrg = adminOrg;
            return this;
        }

        public Builder position(Long position) {
            entity.position = position;
            return this;
        }

        public Builder job(Long job) {
            entity.job = job;
            return this;
        }

        public Builder posStatus(Long posStatus) {
            entity.posStatus = posStatus;
            return this;
        }

        public Builder posType(Long posType) {
            entity.posType = posType;
            return this;
        }

        public Builder workplace(Long workplace) {
            entity.workplace = workplace;
            return this;
        }

        public Builder depEmp(Long depEmp) {
            entity.depEmp = depEmp;
            return this;
        }

        public Builder startDate(Date startDate) {
            entity.startDate = startDate;
            return this;
        }

        public Builder endDate(Date endDate) {
            entity.endDate = endDate;
            return this;
        }

        public Builder sysEndDate(Date sysEndDate) {
            entity.sysEndDate = sysEndDate;
            return this;
        }

        /**
         * The deprecated model setters remain usable. They store objects independently of company,
         * adminOrg, position and job, so setting one side leaves the other unchanged.
         */
        public Builder companyModel(Company companyModel) {
            entity.companyModel = companyModel;
            return this;
        }

        public Builder adminOrgModel(AdminOrg adminOrgModel) {
            entity.adminOrgModel = adminOrgModel;
            return this;
        }

        public Builder positionModel(Position positionModel) {
            entity.positionModel = positionModel;
            return this;
        }

        public Builder jobModel(Job jobModel) {
            entity.jobModel = jobModel;
            return this;
        }

        public Builder assignNo(String assignNo) {
            entity.assignNo = assignNo;
            return this;
        }

        public Builder serialNo(String serialNo) {
            entity.serialNo = serialNo;
            return this;
        }

        public Builder busiNumber(String busiNumber) {
            entity.busiNumber = busiNumber;
            return this;
        }

        /**
         * Releases the entity and nulls the builder's reference, so later setter calls throw
         * NullPointerException and a repeated build() returns null.
         */
        public EmpPosOrgRel build() {
            EmpPosOrgRel tmp = entity;
            entity = null;
            return tmp;
        }

    }

    /**
     * Prints 22 fields but not person or employee. String fields other than busiNumber are wrapped
     * in single quotes, so a null name shows as name='null', while a null busiNumber shows as
     * busiNumber=null.
     */
    @Override
    public String toString() {
        return "EmpPosOrgRel{" +
                "name='" + name + '\'' +
                ", cmpEmp=" + cmpEmp +
                ", isPrimary='" + isPrimary + '\'' +
                ", company=" + company +
                ", adminOrg=" + adminOrg +
                ", position=" + position +
                ", job=" + job +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", sysEndDate=" + sysEndDate +
                ", posStatus=" + posStatus +
                ", posType=" + posType +
                ", workplace=" + workplace +
                ", contractWorkplace=" + contractWorkplace +
                ", depEmp=" + depEmp +
                ", companyModel=" + companyModel +
                ", adminOrgModel=" + adminOrgModel +
                ", positionModel=" + positionModel +
                ", jobModel=" + jobModel +
                ", assignNo='" + assignNo + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", busiNumber=" + busiNumber +
                '}';
    }
}
