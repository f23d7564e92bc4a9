/*
 * Holds a person's attendance data at one point in time: where AttendPerson keeps TimeSeqBo
 * histories, each slot here holds a single version, with lists only for organisation relations and
 * position-organisation relations. It also carries the earliest and latest attendance dates and
 * inherits whatever TimeSeqHistory provides. Fields are plain setter-filled values with no
 * cross-checks between them; only getCmpEmpList and getEmpPosOrgRelList replace null with an empty
 * list.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AttendPersonCurrModel extends TimeSeqHistory implements Serializable {

    private static final long serialVersionUID = 1L;


     private ContrWorkLoc contrWorkLoc;

    private Person person;

    private PerNonTsProp perNonTsProp;

    private Employee employee;

    private PerTsProp perTsProp;

    /**
     * Set independently of fertilityInfoList; this class does not derive one from the other.
     */
    private FertilityInfo fertilityInfo;

    private List<FertilityInfo> fertilityInfoList;

    private EmpEntRel empEntRel;

    private TrialPeriod trialPeriod;


    private EmpJobRel empJobRel;

     private List<CmpEmp> cmpEmpList;

     private List<EmpPosOrgRel> empPosOrgRelList;

    //最早考勤日期
    private Date earliestAttendDate;

    //最晚考勤日期
    private Date latestAttendDate;

    public FertilityInfo getFertilityInfo() {
        return fertilityInfo;
    }

    public void setFertilityInfo(FertilityInfo fertilityInfo) {
        this.fertilityInfo = fertilityInfo;
    }


    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public PerNonTsProp getPerNonTsProp() {
        return perNonTsProp;
    }

    public void setPerNonTsProp(PerNonTsProp perNonTsProp) {
        this.perNonTsProp = perNonTsProp;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public PerTsProp getPerTsProp() {
        return perTsProp;
    }

    public void setPerTsProp(PerTsProp perTsProp) {
        this.perTsProp = perTsProp;
    }

    public EmpEntRel getEmpEntRel() {
        return empEntRel;
    }

    public void setEmpEntRel(EmpEntRel empEntRel) {
        this.empEntRel = empEntRel;
    }


    public TrialPeriod getTrialPeriod() {
        return trialPeriod;
    }

    public void setTrialPeriod(TrialPeriod trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    public List<FertilityInfo> getFertilityInfoList() {
        return fertilityInfoList;
    }

    public void setFertilityInfoList(List<FertilityInfo> fertilityInfoList) {
        this.fertilityInfoList = fertilityInfoList;
    }

    public EmpJobRel getEmpJobRel() {
        return empJobRel;
    }

    public void setEmpJobRel(EmpJobRel empJobRel) {
        this.empJobRel = empJobRel;
    }

    public ContrWorkLoc getContrWorkLoc() {
        return contrWorkLoc;
    }

    public void setContrWorkLoc(ContrWorkLoc contrWorkLoc) {
        this.contrWorkLoc = contrWorkLoc;
    }



    /**
     * Returns Collections.emptyList() when unset, so callers can iterate without a null check;
     * that list is immutable, and add or remove on it throws UnsupportedOperationException. A list
     * given to the setter comes back as the same reference.
     */
    public List<EmpPosOrgRel> getEmpPosOrgRelList() {
        if(empPosOrgRelList == null){
            return Collections.emptyList();
        }
        return empPosOrgRelList;
    }

    public void setEmpPosOrgRelList(List<EmpPosOrgRel> empPosOrgRelList) {
        this.empPosOrgRelList = empPosOrgRelList;
    }

    /**
     * Same null handling as getEmpPosOrgRelList: an unset value reads as an immutable empty list.
     */
    public List<CmpEmp> getCmpEmpList() {
        if(cmpEmpList == null){
            return Collections.emptyList();
        }
        return cmpEmpList;
    }

    public void setCmpEmpList(List<CmpEmp> cmpEmpList) {
        this.cmpEmpList = cmpEmpList;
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
}
