/*
 * Pairs a list of AttendPerson histories with lookup maps for companies, departments, positions
 * and jobs, each value a TimeSeqBo so a version can be chosen per date. It is the history
 * counterpart of AttendPersonCurrResult; fields stay null until set, and getters return the stored
 * references.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

/**
 * 考勤人员历史查询结果
 */
public class AttendPersonHisResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AttendPerson> attendPeople;

    /**
     * Keyed by Long id; to read a company on a given day, take its TimeSeqBo from here and then
     * pick the version for that date, as AttendPerson.getEmployee does for employees.
     */
    private Map<Long, TimeSeqBo<Company>> companyMap;

    private Map<Long, TimeSeqBo<AdminOrg>> adminOrgMap;

    private Map<Long, TimeSeqBo<Position>> positionMap;

    private Map<Long, TimeSeqBo<Job>> jobMap;


    public List<AttendPerson> getAttendPeople() {
        return attendPeople;
    }

    public void setAttendPeople(List<AttendPerson> attendPeople) {
        this.attendPeople = attendPeople;
    }

    public Map<Long, TimeSeqBo<Company>> getCompanyMap() {
        return companyMap;
    }

    public void setCompanyMap(Map<Long, TimeSeqBo<Company>> companyMap) {
        this.companyMap = companyMap;
    }

    public Map<Long, TimeSeqBo<AdminOrg>> getAdminOrgMap() {
        return adminOrgMap;
    }

    public void setAdminOrgMap(Map<Long, TimeSeqBo<AdminOrg>> adminOrgMap) {
        this.adminOrgMap = adminOrgMap;
    }

    public Map<Long, TimeSeqBo<Position>> getPositionMap() {
        return positionMap;
    }

    public void setPositionMap(Map<Long, TimeSeqBo<Position>> positionMap) {
        this.positionMap = positionMap;
    }

    public Map<Long, TimeSeqBo<Job>> getJobMap() {
        return jobMap;
    }

    public void setJobMap(Map<Long, TimeSeqBo<Job>> jobMap) {
        this.jobMap = jobMap;
    }
}
