/*
 * Carries the result of a current-state attendance query: the per-person models plus lookup maps
 * for companies, departments, positions and jobs. Each map holds one plain version per Long key,
 * unlike AttendPersonHisResult, whose maps hold TimeSeqBo histories. Every getter returns null
 * until its setter is called.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AttendPersonCurrResult implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * Each entry is one person resolved to a single point in time; the order is whatever list the
     * setter received.
     */
    private List<AttendPersonCurrModel> attendPersonCurrModels;

    /**
     * 公司
     */
    private Map<Long, Company> companyMap;

    /**
     * 部门
     */
    private Map<Long, AdminOrg> adminOrgMap;

    private Map<Long, Position> positionMap;

    private Map<Long, Job> jobMap;

    public List<AttendPersonCurrModel> getAttendPersonCurrModels() {
        return attendPersonCurrModels;
    }

    public void setAttendPersonCurrModels(List<AttendPersonCurrModel> attendPersonCurrModels) {
        this.attendPersonCurrModels = attendPersonCurrModels;
    }

    public Map<Long, Company> getCompanyMap() {
        return companyMap;
    }

    public void setCompanyMap(Map<Long, Company> companyMap) {
        this.companyMap = companyMap;
    }

    public Map<Long, AdminOrg> getAdminOrgMap() {
        return adminOrgMap;
    }

    public void setAdminOrgMap(Map<Long, AdminOrg> adminOrgMap) {
        this.adminOrgMap = adminOrgMap;
    }

    public Map<Long, Position> getPositionMap() {
        return positionMap;
    }

    public void setPositionMap(Map<Long, Position> positionMap) {
        this.positionMap = positionMap;
    }

    public Map<Long, Job> getJobMap() {
        return jobMap;
    }

    public void setJobMap(Map<Long, Job> jobMap) {
        this.jobMap = jobMap;
    }
}
