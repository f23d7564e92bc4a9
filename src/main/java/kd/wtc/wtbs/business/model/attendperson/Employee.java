/*
 * Holds one time-sequenced version of an employee record: scalar data (dates, enterprise id, labor
 * relation type and status, employee number, first record id) plus time axes for entry records,
 * trial periods, contract work locations and job relations. The Builder fills only the scalar
 * fields; the axes are attached to the built entity through plain setters. The date lookups read
 * only the Map fields: each axis in the map gives its version for the date, and the candidate with
 * the latest bsed is returned.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * description: 雇员实体 wtbs_employee
 *
 */
public class Employee extends AbstractTimeSeqVersion implements Serializable {

    /**
     * Static, so the logger is not part of the serialized state.
     */
    private static final Log logger = LogFactory.getLog(Employee.class);

    /**
     * Pins the serialized form; changing it breaks reading objects serialized earlier.
     */
    private static final long serialVersionUID = -2474807716710909036L;
    /**
     * 生效日期
     */
    private Date              startDate;
    /**
     * 失效日期
     */
    private Date              endDate;
    /**
     * 版本失效日期
     */
    private Date              sysEndDate;
    /**
     * 企业用户ID
     */
    private Long              enterPrise;
    /**
     * 最后工作日期
     */
    private Date              lastWorkDate;

    /**
     * 用工关系类型
     */
    private Long              laborRelType;
    /**
     * 员工状态
     */
    private Long              laborRelStatus;
    /**
     * 员工号
     */
    private String            empNumber;
    /**
     * 员工第一条记录主键
     */
    private Long              firstEmployeeBid;

    /**
     * 入离职--时间轴集合
     */
    private TimeSeqBo<EmpEntRel>         empEntRelList;
    /**
     * 入离职（临时）
     */
    private Map<Long,TimeSeqBo<EmpEntRel>>   empEntRelMap;

    /**
     * 试用期--时间轴集合
     */
    private TimeSeqBo<TrialPeriod>       trialPeriodList;
    /**
     * 试用期--（临时）
     */
    private Map<Long,TimeSeqBo<TrialPeriod>>   trialPeriodMap;
    /**
     * 当前生效的试用期记录
     */
    private TrialPeriod trialPeriod;

    /**
     * 合同工作地点--时间轴集合
     */
    private TimeSeqBo<ContrWorkLoc> contrWorkLocList;

    /**
     * 合同工作地点--（临时）
     */
    private Map<Long,TimeSeqBo<ContrWorkLoc>>   contrWorkLocMap;
    /**
     * 任职经历（时间轴集合）
     */
    private Map<Long,TimeSeqBo<EmpJobRel>>   empJobRelMap;

    private Employee() {
    }

    protected Employee(TimeSeqInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    /**
     * Wraps a new entity carrying the given time-sequence info. All scalar fields, axes and maps
     * stay null until set.
     */
    public static Employee.Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity) {
        return new Employee.Builder(new Employee(timeSeqEntity));
    }

    /**
     * Returns the stored reference itself, so changes a caller makes to it show in this entity.
     * getEmpEntRel does not read this field, only empEntRelMap.
     */
    public TimeSeqBo<EmpEntRel> getEmpEntRelList() {
        return empEntRelList;
    }

    public void setEmpEntRelList(TimeSeqBo<EmpEntRel> empEntRelList) {
        this.empEntRelList = empEntRelList;
    }

    /**
     * Same shared reference as above. getTrialPeriod(LocalDate, Long) searches trialPeriodMap and
     * never this field.
     */
    public TimeSeqBo<TrialPeriod> getTrialPeriodList() {
        return trialPeriodList;
    }

    public void setTrialPeriodList(TimeSeqBo<TrialPeriod> trialPeriodList) {
        this.trialPeriodList = trialPeriodList;
    }

    public TimeSeqBo<ContrWorkLoc> getContrWorkLocList() {
        return contrWorkLocList;
    }

    public void setContrWorkLocList(TimeSeqBo<ContrWorkLoc> contrWorkLocList) {
        this.contrWorkLocList = contrWorkLocList;
    }

    /**
     * The only job-relation storage; getEmpJobRel searches this map, and a null map makes that
     * lookup return null.
     */
    public Map<Long, TimeSeqBo<EmpJobRel>> getEmpJobRelMap() {
        return empJobRelMap;
    }

    public void setEmpJobRelMap(Map<Long, TimeSeqBo<EmpJobRel>> empJobRelMap) {
        this.empJobRelMap = empJobRelMap;
    }

    /**
     * Returns whatever setTrialPeriod stored. It is not recomputed from trialPeriodList or
     * trialPeriodMap, unlike the overload taking a date, which searches the map.
     */
    public TrialPeriod getTrialPeriod() {
        return trialPeriod;
    }

    public void setTrialPeriod(TrialPeriod trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    /**
     * Covers only the scalar fields. The axis lists, maps and trialPeriod must be set on the built
     * entity through its setters.
     */
    public static class Builder {
        private Employee entity;

        protected Builder(Employee entity) {
            this.entity = entity;
        }

        public Employee.Builder enterPrise(Long enterPrise) {
            entity.enterPrise = enterPrise;
            return this;
        }

        public Employee.Builder lastWorkDate(Date lastWorkDate) {
            entity.lastWorkDate = lastWorkDate;
            return this;
        }

        public Employee.Builder laborRelType(Long laborRelType) {
            entity.laborRelType = laborRelType;
            return this;
        }


        public Employee.Builder laborRelStatus(Long laborRelStatus) {
            entity.laborRelStatus = laborRelStatus;
            return this;
        }

        public Employee.Builder empNumber(String empNumber) {
            entity.empNumber = empNumber;
            return this;
        }

        public Employee.Builder startDate(Date startDate) {
            entity.startDate = startDate;
            return this;
        }

        public Employee.Builder sysEndDate(Date sysEndDate) {
            entity.sysEndDate = sysEndDate;
            return this;
        }

        public Employee.Builder endDate(Date endDate) {
            entity.endDate = endDate;
            return this;
        }

        public Builder firstEmployeeBid(Long firstEmployeeBid) {
            entity.firstEmployeeBid = firstEmployeeBid;
            return this;
        }

        /**
         * Hands the entity over and drops the builder's reference, so later setter calls throw
         * NullPointerException and a second build() returns null.
         */
        public Employee build() {
            Employee tmp = entity;
            entity = null;
            return tmp;
        }
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getSysEndDate() {
        return sysEndDate;
    }

    public Long getEnterPrise() {
        return enterPrise;
    }

    public Date getLastWorkDate() {
        return lastWorkDate;
    }

    public Long getLaborRelType() {
        return laborRelType;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getLaborRelStatus() {
        return laborRelStatus;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public Map<Long, TimeSeqBo<EmpEntRel>> getEmpEntRelMap() {
        return empEntRelMap;
    }

    public Map<Long, TimeSeqBo<TrialPeriod>> getTrialPeriodMap() {
        return trialPeriodMap;
    }

    public Map<Long, TimeSeqBo<ContrWorkLoc>> getContrWorkLocMap() {
        return contrWorkLocMap;
    }

    public void setEmpEntRelMap(Map<Long, TimeSeqBo<EmpEntRel>> empEntRelMap) {
        this.empEntRelMap = empEntRelMap;
    }

    public void setTrialPeriodMap(Map<Long, TimeSeqBo<TrialPeriod>> trialPeriodMap) {
        this.trialPeriodMap = trialPeriodMap;
    }

    public void setContrWorkLocMap(Map<Long, TimeSeqBo<ContrWorkLoc>> contrWorkLocMap) {
        this.contrWorkLocMap = contrWorkLocMap;
    }

    /**
     * Delegates to getTimeSeqBoEntity with empEntRelMap. It throws KDBizException for a null date
     * and returns null when the map is unset or no axis has a version on that date; the three
     * lookups below work the same way on their own maps.
     */
    public EmpEntRel getEmpEntRel(LocalDate localDate, Long boId) {
        return getTimeSeqBoEntity(localDate, empEntRelMap, boId);
    }

    public TrialPeriod getTrialPeriod(LocalDate localDate, Long boId) {
        return getTimeSeqBoEntity(localDate, trialPeriodMap, boId);
    }

    public ContrWorkLoc getContrWorkLoc(LocalDate localDate, Long boId) {
        return getTimeSeqBoEntity(localDate, contrWorkLocMap, boId);
    }

    public EmpJobRel getEmpJobRel(LocalDate localDate, Long boId) {
        return getTimeSeqBoEntity(localDate, empJobRelMap, boId);
    }

    /**
     * Scans every axis in the map, keeps the non-null versions that getVersionByDate returns for
     * localDate, and returns the one with the greatest bsed. Example: axes A, B and C, where C has
     * no version on the date and A's version has an earlier bsed than B's; the result is B's
     * version. With one surviving version no comparison runs, and with none the result is null. On
     * equal bsed the first in the map's iteration order is kept; a null bsed among two or more
     * candidates makes Comparator.comparing throw NullPointerException.
     */
    private <T extends AbstractTimeSeqVersion> T getTimeSeqBoEntity(LocalDate localDate, Map<Long,TimeSeqBo<T>> timeSeqBoMap,Long boId) {
        // All four public lookups raise this same message, whichever of them received the null
        // date.
        if (localDate == null) {
            throw new KDBizException("Employee.getEmpEntRelTimeSeqBo localDate is null.");
        }
        // An unset axis map counts as having no data rather than as an error, unlike a null date.
        if(timeSeqBoMap == null){
            return null;
        }

        //取各时间轴在该日期生效的版本中 bsed 最晚的一个
        return timeSeqBoMap
                .values()
                .stream()
                .map(timeSeqBo -> timeSeqBo.getVersionByDate(localDate))
                .filter(Objects::nonNull)
                .max(Comparator.comparing(timeSeqBo -> timeSeqBo.getTimeSeqInfo().getBsed()))
                .orElse(null);
    }

    public Long getFirstEmployeeBid() {
        return firstEmployeeBid;
    }

    /**
     * The Builder can also set this field; whichever assignment runs last is the value kept.
     */
    public void setFirstEmployeeBid(Long firstEmployeeBid) {
        this.firstEmployeeBid = firstEmployeeBid;
    }

    /**
     * Prints the eight date, id and status fields below. The axes, maps and trial period are left
     * out, so logging the entity does not walk its time-sequence collections.
     */
    @Override
    public String toString() {
        return "Employee{" +
                "startDate=" + startDate +
                ", endDate=" + endDate +
                ", sysEndDate=" + sysEndDate +
                ", enterPrise=" + enterPrise +
                ", laborRelStatus=" + laborRelStatus +
                ", empNumber=" + empNumber +
                ", lastWorkDate=" + lastWorkDate +
                ", laborRelType=" + laborRelType +
                '}';
    }
}
