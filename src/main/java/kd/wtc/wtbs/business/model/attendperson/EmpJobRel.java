/*
 * Holds one time-sequenced version of an employee's job relation: company, administrative
 * organization, job, position, level, grade and sequence ids, HRBP, job length and a span from
 * startDate to endDate. Callers obtain it through withTimeSeq, fill it with the Builder's fluent
 * setters and take it out with build(); afterwards only getters are exposed, so a change means
 * building a new version. Employee keeps these versions in empJobRelMap and picks one by date in
 * getEmpJobRel.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * description: wtp_empjobrel
 *
 */
public class EmpJobRel extends AbstractTimeSeqVersion implements Serializable {
    /**
     * Pins the serialized form; changing it breaks deserialization of instances written with the
     * old value.
     */
    private static final long serialVersionUID = -7604590279975103939L;
    /**
     * 分录名称
     */
    private String name;
    /**
     * 级别
     */
    private Long jobLevel;
    /**
     * 岗位等级
     */
    private Long jobGrade;
    /**
     * 岗位序列
     */
    private Long jobHr;
    /**
     * 生效日期
     */
    private Date startDate;
    /**
     * 失效日期
     */
    private Date endDate;
    /**
     * 公司
     */
    private Long company;
    /**
     * 部门
     */
    private Long adminOrg;
    /**
     * 职位
     */
    private Long job;
    /**
     * 岗位
     */
    private Long position;

    /**
     * 任职年限
     */
    private Long jobLength;
    /**
     * HRBP
     */
    private Long hrBu;

    /**
     * 岗位类别
     */
    private Long jobClass;
    /**
     * 职位序列
     */
    private Long jobFamily;
    /**
     * 职务序列
     */
    private Long jobSeq;

    private EmpJobRel() {
    }

    protected EmpJobRel(TimeSeqInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    /**
     * Wraps a fresh entity carrying the given time-sequence info; every other field stays null
     * until a builder setter assigns it.
     */
    public static EmpJobRel.Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity) {
        return new EmpJobRel.Builder(new EmpJobRel(timeSeqEntity));
    }

    /**
     * Writes each value directly into the wrapped entity instead of collecting them, so setters
     * may run in any order, and for a repeated field the last call wins. Null is stored as given.
     */
    public static class Builder {
        private EmpJobRel entity;

        protected Builder(EmpJobRel entity) {
            this.entity = entity;
        }

        public EmpJobRel.Builder job(Long job) {
            entity.job = job;
            return this;
        }

        public EmpJobRel.Builder name(String name) {
            entity.name = name;
            return this;
        }

        public EmpJobRel.Builder jobLevel(Long jobLevel) {
            entity.jobLevel = jobLevel;
            return this;
        }

        public EmpJobRel.Builder jobGrade(Long jobGrade) {
            entity.jobGrade = jobGrade;
            return this;
        }

        public EmpJobRel.Builder jobHr(Long jobHr) {
            entity.jobHr = jobHr;
            return this;
        }

        public EmpJobRel.Builder startDate(Date startDate) {
            entity.startDate = startDate;
            return this;
        }

        public EmpJobRel.Builder endDate(Date endDate) {
            entity.endDate = endDate;
            return this;
        }

        public EmpJobRel.Builder company(Long company) {
            entity.company = company;
            return this;
        }

        public EmpJobRel.Builder adminOrg(Long adminOrg) {
            entity.adminOrg = adminOrg;
            return this;
        }

        public EmpJobRel.Builder position(Long position) {
            entity.position = position;
            return this;
        }

        public EmpJobRel.Builder jobLength(Long jobLength) {
            entity.jobLength = jobLength;
            return this;
        }
        public EmpJobRel.Builder hrBu(Long hrBu) {
            entity.hrBu = hrBu;
            return this;
        }

        public EmpJobRel.Builder jobClass(Long jobClass) {
            entity.jobClass = jobClass;
            return this;
        }

        public EmpJobRel.Builder jobFamily(Long jobFamily) {
            entity.jobFamily = jobFamily;
            return this;
        }

        public EmpJobRel.Builder jobSeq(Long jobSeq) {
            entity.jobSeq = jobSeq;
            return this;
        }

        /**
         * Hands the entity over and drops the builder's reference, so a setter called after this
         * throws NullPointerException and a second build() returns null.
         */
        public EmpJobRel build() {
            EmpJobRel tmp = entity;
            entity = null;
            return tmp;
        }
    }

    public String getName() {
        return name;
    }

    public Long getJob() {
        return job;
    }

    public Long getJobLevel() {
        return jobLevel;
    }

    public Long getJobGrade() {
        return jobGrade;
    }

    public Long getJobHr() {
        return jobHr;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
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

    public Long getJobLength() {
        return jobLength;
    }

    public Long getHrBu() {
        return hrBu;
    }

    public Long getJobClass() {
        return jobClass;
    }

    public Long getJobFamily() {
        return jobFamily;
    }

    public Long getJobSeq() {
        return jobSeq;
    }

    /**
     * Covers every field declared here; only name is quoted, so a null name prints as name='null'.
     * Time-sequence data from the superclass is not printed.
     */
    @Override
    public String toString() {
        return "EmpJobRel{" +
                "name='" + name + '\'' +
                ", jobLevel=" + jobLevel +
                ", jobGrade=" + jobGrade +
                ", jobHr=" + jobHr +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", company=" + company +
                ", adminOrg=" + adminOrg +
                ", job=" + job +
                ", position=" + position +
                ", jobLength=" + jobLength +
                ", hrBu=" + hrBu +
                ", jobClass=" + jobClass +
                ", jobFamily=" + jobFamily +
                ", jobSeq=" + jobSeq +
                '}';
    }
}
