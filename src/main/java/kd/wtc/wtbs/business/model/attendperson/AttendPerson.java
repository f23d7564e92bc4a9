/*
 * Gathers what is known about one attendance person over time: fixed person data,
 * non-time-sequenced properties, fertility records and several TimeSeqBo histories, some of them
 * in maps keyed by employment-record id. Fields are filled through setters and read back as
 * stored. getEmployee and getLastEmployee resolve the employee version in force on a date from
 * employeeMap, and getFertilityInfo(LocalDate) picks the latest birth on or before a date from
 * fertilityInfoList. The lookups return null rather than throwing when their source map or list is
 * absent.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 考勤人员模型
 */
public class AttendPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 初始化是否成功
     */
    private Boolean initSuccess;

    /**
     * 最早考勤日期
     */
    private Date earliestAttendDate;

    /**
     * 最晚考勤日期
     */
    private Date latestAttendDate;

    private Person person;

    /**
     * 这个非时序类的
     */
    private PerNonTsProp perNonTsProp;

    /**
     * Single record read by the no-argument getFertilityInfo; the dated lookup ignores it and
     * reads fertilityInfoList instead.
     */
    private FertilityInfo fertilityInfo;

    private List<FertilityInfo> fertilityInfoList;

    /**
     * Deprecated; nothing in this class reads it apart from its own getter.
     */
    @Deprecated
    private TimeSeqBo<ContrWorkLoc> contrWorkLocList;

    /**
     * Deprecated single history; the date lookups below read employeeMap, not this field.
     */
    @Deprecated
    private TimeSeqBo<Employee> employeeList;

     /*** key为任职经历id*/
    private Map<Long, TimeSeqBo<Employee>> employeeMap;

    private TimeSeqBo<PerTsProp> perTsPropList;

    @Deprecated
    private TimeSeqBo<EmpEntRel> empEntRelList;

    @Deprecated
    private TimeSeqBo<TrialPeriod> trialPeriodList;

    @Deprecated
    //任职经历id,岗位工作经历信息
    private Map<Long, TimeSeqBo<EmpJobRel>> empJobRelMap;

    /**
     * 任职经历 → 组织关系
     */
    private Map<Long, TimeSeqBo<CmpEmp>> cmpEmpMap;

    /**
     * 任职经历，任免记录->岗位-任职信息
     */
    private Map<Long, Map<Long, TimeSeqBo<EmpPosOrgRel>>> empPosOrgRelMap;


    public PerNonTsProp getPerNonTsProp() {
        return perNonTsProp;
    }


    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public FertilityInfo getFertilityInfo() {
        return fertilityInfo;
    }

    public void setFertilityInfo(FertilityInfo fertilityInfo) {
        this.fertilityInfo = fertilityInfo;
    }

    public void setPerNonTsProp(PerNonTsProp perNonTsProp) {
        this.perNonTsProp = perNonTsProp;
    }

    public TimeSeqBo<Employee> getEmployeeList() {
        return employeeList;
    }

    public void setEmployeeList(TimeSeqBo<Employee> employeeList) {
        this.employeeList = employeeList;
    }

    public TimeSeqBo<PerTsProp> getPerTsPropList() {
        return perTsPropList;
    }

    public void setPerTsPropList(TimeSeqBo<PerTsProp> perTsPropList) {
        this.perTsPropList = perTsPropList;
    }


    public TimeSeqBo<EmpEntRel> getEmpEntRelList() {
        return empEntRelList;
    }

    public void setEmpEntRelList(TimeSeqBo<EmpEntRel> empEntRelList) {
        this.empEntRelList = empEntRelList;
    }

    public TimeSeqBo<TrialPeriod> getTrialPeriodList() {
        return trialPeriodList;
    }

    public void setTrialPeriodList(TimeSeqBo<TrialPeriod> trialPeriodList) {
        this.trialPeriodList = trialPeriodList;
    }


    public Map<Long, TimeSeqBo<EmpJobRel>> getEmpJobRelMap() {
        return empJobRelMap;
    }

    public void setEmpJobRelMap(Map<Long, TimeSeqBo<EmpJobRel>> empJobRelMap) {
        this.empJobRelMap = empJobRelMap;
    }

    public Map<Long, TimeSeqBo<CmpEmp>> getCmpEmpMap() {
        return cmpEmpMap;
    }

    public void setCmpEmpMap(Map<Long, TimeSeqBo<CmpEmp>> cmpEmpMap) {
        this.cmpEmpMap = cmpEmpMap;
    }

    public Map<Long, Map<Long, TimeSeqBo<EmpPosOrgRel>>> getEmpPosOrgRelMap() {
        return empPosOrgRelMap;
    }

    public void setEmpPosOrgRelMap(Map<Long, Map<Long, TimeSeqBo<EmpPosOrgRel>>> empPosOrgRelMap) {
        this.empPosOrgRelMap = empPosOrgRelMap;
    }

    public TimeSeqBo<ContrWorkLoc> getContrWorkLocList() {
        return contrWorkLocList;
    }

    public void setContrWorkLocList(TimeSeqBo<ContrWorkLoc> contrWorkLocList) {
        this.contrWorkLocList = contrWorkLocList;
    }


    public AttendPerson() {
    }

    /**
     * The no-argument constructor leaves initSuccess null, so unboxing the getter's result without
     * a null check throws NullPointerException.
     */
    public AttendPerson(Boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    public Boolean getInitSuccess() {
        return initSuccess;
    }

    public void setInitSuccess(Boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    public Date getEarliestAttendDate() {
        return earliestAttendDate;
    }

    public void setEarliestAttendDate(Date earliestAttendDate) {
        this.earliestAttendDate = earliestAttendDate;
    }

    public Date getLatestAttendDate() {
        return latestAttendDate;
    }

    public void setLatestAttendDate(Date latestAttendDate) {
        this.latestAttendDate = latestAttendDate;
    }

    public Map<Long, TimeSeqBo<Employee>> getEmployeeMap() {
        return employeeMap;
    }

    public void setEmployeeMap(Map<Long, TimeSeqBo<Employee>> employeeMap) {
        this.employeeMap = employeeMap;
    }

    public List<FertilityInfo> getFertilityInfoList() {
        return fertilityInfoList;
    }

    public void setFertilityInfoList(List<FertilityInfo> fertilityInfoList) {
        this.fertilityInfoList = fertilityInfoList;
    }

    /**
     * Two steps: find the history for employeeId, then ask it for the version valid on localDate.
     * A null map or an unknown id gives null instead of an exception.
     */
    public Employee getEmployee(long employeeId, LocalDate localDate) {
        Map<Long, TimeSeqBo<Employee>> employeeMap = this.employeeMap;
        TimeSeqBo<Employee> employeeTimeSeqBo = employeeMap != null ? employeeMap.get(employeeId) : null;
        return employeeTimeSeqBo != null ? employeeTimeSeqBo.getVersionByDate(localDate) : null;
    }

    /**
     * Resolves every history in employeeMap to its version on localDate, drops histories with no
     * version that day or whose version lacks a start date, and returns the one that started last.
     * Example: versions starting on day D1 and a later day D2 give the D2 version. On equal start
     * dates Stream.max keeps the first one met, so the map's iteration order decides. A null map
     * or no surviving version gives null.
     */
    public Employee getLastEmployee(LocalDate localDate) {
        return this.employeeMap != null ? this.employeeMap.values().stream()
                .map(employeeTimeSeqBo -> employeeTimeSeqBo.getVersionByDate(localDate))
                .filter(Objects::nonNull)
                .filter(employee -> employee.getStartDate() != null)
                .max(Comparator.comparing(Employee::getStartDate))
                .orElse(null) : null;
    }

    /**
     * A null or empty list, or a null localDate, gives null, since the filter then rejects every
     * entry. Otherwise it keeps records whose birthday, as a LocalDate, is on or before localDate
     * and returns the latest. Example: birthdays on day 5 and day 20; localDate day 10 gives the
     * day-5 record, day 20 gives the day-20 record because equality passes, day 3 gives null.
     */
    public FertilityInfo getFertilityInfo(LocalDate localDate) {
        return CollectionUtils.isEmpty(this.fertilityInfoList) ? null :
                this.fertilityInfoList.stream()
                        .filter(Objects::nonNull)
                        .filter(fertilityInfo -> fertilityInfo.getBirthday() != null)
                        //取当前日期及之前最近一次生育子女的信息
                        .filter(fertilityInfo -> localDate != null && localDate.compareTo(WTCDateUtils.toLocalDate(fertilityInfo.getBirthday())) >= 0)
                        .max(Comparator.comparing(FertilityInfo::getBirthday))
                        .orElse(null);
    }
}
