/*
 * Holds one time-sequenced version of an employee's entry record: first start date, start date,
 * labor relation status and an old employee number, on top of the time-sequence data kept by
 * AbstractTimeSeqVersion. Callers get an instance through withTimeSeq, which wraps a new object in
 * a Builder. The Builder's fluent setters write straight into that object, and build() hands it
 * over. The returned entity exposes getters only, so a changed record means building a new
 * version.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * description: wtbs_empentrel
 *
 */
public class EmpEntRel extends AbstractTimeSeqVersion implements Serializable {

    /**
     * Fixed so serialized instances stay readable; changing it makes previously serialized objects
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1130931278214641751L;

    /**
     * 首次入职日期
     */
    private Date firstStartDate;
    /**
     * 入职日期
     */
    private Date startDate;
    /**
     * 在职状态
     */
    private Long laborRelStatus;
    /**
     * 员工号
     */
    private String oldEmpNumber;

    private EmpEntRel() {
    }

    protected EmpEntRel(TimeSeqInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    /**
     * Requires the concrete TimeSeqInfoImpl, although the constructor it calls accepts any
     * TimeSeqInfo.
     */
    public static EmpEntRel.Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity) {
        return new EmpEntRel.Builder(new EmpEntRel(timeSeqEntity));
    }

    public String getOldEmpNumber() {
        return oldEmpNumber;
    }

    public Date getFirstStartDate() {
        return firstStartDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Long getLaborRelStatus() {
        return laborRelStatus;
    }

    public static class Builder {
        private EmpEntRel entity;

        protected Builder(EmpEntRel entity) {
            this.entity = entity;
        }

        public EmpEntRel.Builder firstStartDate(Date firstStartDate) {
            entity.firstStartDate = firstStartDate;
            return this;
        }

        public EmpEntRel.Builder startDate(Date startDate) {
            entity.startDate = startDate;
            return this;
        }

        public EmpEntRel.Builder laborRelStatus(Long laborRelStatus) {
            entity.laborRelStatus = laborRelStatus;
            return this;
        }

        public EmpEntRel.Builder oldEmpNumber(String oldEmpNumber) {
            entity.oldEmpNumber = oldEmpNumber;
            return this;
        }

        /**
         * Detaches the object before returning it, so one builder yields one entity. A setter
         * called afterwards throws NullPointerException, and a second build() returns null.
         */
        public EmpEntRel build() {
            EmpEntRel tmp = entity;
            entity = null;
            return tmp;
        }
    }

    /**
     * Prints only the four fields declared here; nothing from the time-sequence superclass
     * appears.
     */
    @Override
    public String toString() {
        return "EmpEntRel{" +
                "firstStartDate=" + firstStartDate +
                ", startDate=" + startDate +
                ", laborRelStatus=" + laborRelStatus +
                ", oldEmpNumber=" + oldEmpNumber +
                '}';
    }
}
