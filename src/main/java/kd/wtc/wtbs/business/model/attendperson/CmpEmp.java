/*
 * Records one version of an employment record's organisation relation: person and
 * employment-record ids, a managing scope, a primary-scope flag, start, end, system end and last
 * working dates, plus lateStrecord. Values are set only through the Builder from withTimeSeq,
 * which also passes the time-sequence info to AbstractTimeSeqVersion. The class exposes getters
 * only, so once build has cleared the builder the fields cannot be changed.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 任职经历组织关系
 */
public class CmpEmp extends AbstractTimeSeqVersion implements Serializable {

    /**
     * 序列化id
     */
    private static final long serialVersionUID = -8842339228414479931L;

    /**
     * 组织名
     */
    private String name;
    /**
     * 人员Id
     */
    private Long person;
    /**
     *任职经历id
     */
    private Long employee;
    /**
     * 管理范围Id
     */
    private Long managingScope;
    /**
     * 是否主管理范围
     */
    private String isPrimaryScope;
    /**
     * 开始日期
     */
    private Date startDate;
    /**
     * 结束日期
     */
    private Date endDate;
    /**
     * 系统结束日期
     */
    private Date sysEndDate;
    /**
     * 最后工作日期
     */
    private Date lastWorkDate;

    private String lateStrecord;


    /**
     * Protected, so subclasses and code in the same package can create an instance without going
     * through the Builder.
     */
    protected CmpEmp(TimeSeqInfo timeSeqEntity) {
        super(timeSeqEntity);
    }



    public static CmpEmp.Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity) {
        return new CmpEmp.Builder(new CmpEmp(timeSeqEntity));
    }

    public static class Builder {
        private CmpEmp cmpEmp;

        protected Builder(CmpEmp cmpEmp) {
            this.cmpEmp = cmpEmp;
        }

        public CmpEmp.Builder name(String name) {
            this.cmpEmp.name = name;
            return this;
        }

        public CmpEmp.Builder person(Long person) {
            this.cmpEmp.person = person;
            return this;
        }

        public CmpEmp.Builder employee(Long employee) {
            this.cmpEmp.employee = employee;
            return this;
        }

        public CmpEmp.Builder managingScope(Long managingScope) {
            this.cmpEmp.managingScope = managingScope;
            return this;
        }

        /**
         * Named primaryScope but writes isPrimaryScope; the value stays a String rather than a
         * boolean and is stored unchanged.
         */
        public CmpEmp.Builder primaryScope(String primaryScope) {
            this.cmpEmp.isPrimaryScope = primaryScope;
            return this;
        }

        public CmpEmp.Builder startDate(Date startDate) {
            this.cmpEmp.startDate = startDate;
            return this;
        }


        public CmpEmp.Builder endDate(Date endDate) {
            this.cmpEmp.endDate = endDate;
            return this;
        }

        public CmpEmp.Builder sysEndDate(Date sysEndDate) {
            this.cmpEmp.sysEndDate = sysEndDate;
            return this;
        }

        public CmpEmp.Builder lastWorkDate(Date lastWorkDate) {
            this.cmpEmp.lastWorkDate = lastWorkDate;
            return this;
        }

        public CmpEmp.Builder lateStrecord(String lateStrecord) {
            this.cmpEmp.lateStrecord = lateStrecord;
            return this;
        }
        /**
         * Nulls the builder's reference before returning, so a builder is single-use and a later
         * setter call on it throws NullPointerException.
         */
        public CmpEmp build() {
            CmpEmp tmp = this.cmpEmp;
            this.cmpEmp = null;
            return tmp;
        }
    }

    public Long getManagingScope() {
        return managingScope;
    }

    /**
     * Returns the raw String set through primaryScope with no parsing or default, so an unset
     * value reads as null.
     */
    public String getIsPrimaryScope() {
        return isPrimaryScope;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getSysEndDate() {
        return sysEndDate;
    }

    public Date getLastWorkDate() {
        return lastWorkDate;
    }

    public String getName() {
        return name;
    }

    public String getLateStrecord() {
        return lateStrecord;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getPerson() {
        return person;
    }

    public Long getEmployee() {
        return employee;
    }

    /**
     * Covers the descriptive fields but leaves out the person and employee ids and the base
     * class's time-sequence data.
     */
    @Override
    public String toString() {
        return "CmpEmp{" +
                "name='" + name + '\'' +
                ", managingScope=" + managingScope +
                ", isPrimaryScope='" + isPrimaryScope + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", sysEndDate=" + sysEndDate +
                ", lastWorkDate=" + lastWorkDate +
                ", lateStrecord='" + lateStrecord + '\'' +
                '}';
    }

    /**
     * Calls the base class's no-argument constructor instead of passing time-sequence info; being
     * private, only code inside this class can use it.
     */
    private CmpEmp() {
    }
}
