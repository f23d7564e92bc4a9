// Stand-in for the platform class kd.sdk.wtc.wtp.business.attfile.AttFileVersion: one version of an attendance file, as handed to plugins.
package kd.sdk.wtc.wtp.business.attfile;

import java.util.Date;

public class AttFileVersion {

    private Long id;
    private Long boId;
    private String number;
    private String name;
    private String dataStatus;
    private String type;
    private Date bsed;
    private Date bsled;
    private Date startDate;
    private Date endDate;
    private Long personId;
    private Long attPerson;
    private Long attTag;
    private Long org;
    private Long adminOrg;
    private Long affiliateAdminOrg;
    private Long company;
    private Long position;
    private Long job;
    private Long workplace;
    private Long agreedLocation;
    private Long dependency;
    private Long dependencyType;
    private Long employee;
    private Long cmpEmp;
    private Long depEmp;
    private Long empPosOrgRel;
    private Long managingScope;
    private Long empGroup;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(String dataStatus) {
        this.dataStatus = dataStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getAttPerson() {
        return attPerson;
    }

    public void setAttPerson(Long attPerson) {
        this.attPerson = attPerson;
    }

    public Long getAttTag() {
        return attTag;
    }

    public void setAttTag(Long attTag) {
        this.attTag = attTag;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(Long adminOrg) {
        this.adminOrg = adminOrg;
    }

    public Long getAffiliateAdminOrg() {
        return affiliateAdminOrg;
    }

    public void setAffiliateAdminOrg(Long affiliateAdminOrg) {
        this.affiliateAdminOrg = affiliateAdminOrg;
    }

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getJob() {
        return job;
    }

    public void setJob(Long job) {
        this.job = job;
    }

    public Long getWorkplace() {
        return workplace;
    }

    public void setWorkplace(Long workplace) {
        this.workplace = workplace;
    }

    public Long getAgreedLocation() {
        return agreedLocation;
    }

    public void setAgreedLocation(Long agreedLocation) {
        this.agreedLocation = agreedLocation;
    }

    public Long getDependency() {
        return dependency;
    }

    public void setDependency(Long dependency) {
        this.dependency = dependency;
    }

    public Long getDependencyType() {
        return dependencyType;
    }

    public void setDependencyType(Long dependencyType) {
        this.dependencyType = dependencyType;
    }

    public Long getEmployee() {
        return employee;
    }

    public void setEmployee(Long employee) {
        this.employee = employee;
    }

    public Long getCmpEmp() {
        return cmpEmp;
    }

    public void setCmpEmp(Long cmpEmp) {
        this.cmpEmp = cmpEmp;
    }

    public Long getDepEmp() {
        return depEmp;
    }

    public void setDepEmp(Long depEmp) {
        this.depEmp = depEmp;
    }

    public Long getEmpPosOrgRel() {
        return empPosOrgRel;
    }

    public void setEmpPosOrgRel(Long empPosOrgRel) {
        this.empPosOrgRel = empPosOrgRel;
    }

    public Long getManagingScope() {
        return managingScope;
    }

    public void setManagingScope(Long managingScope) {
        this.managingScope = managingScope;
    }

    public Long getEmpGroup() {
        return empGroup;
    }

    public void setEmpGroup(Long empGroup) {
        this.empGroup = empGroup;
    }
}
