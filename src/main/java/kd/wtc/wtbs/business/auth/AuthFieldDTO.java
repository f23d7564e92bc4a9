/*
 * Holds an id and twelve reference values as boxed Long fields, each with a plain getter and
 * setter that perform no validation and derive no state. The class declares no equals, hashCode or
 * toString, so instances compare by identity and two objects holding the same values are not
 * equal.
 */
package kd.wtc.wtbs.business.auth;

public class AuthFieldDTO {
    /**
     * These boxed fields start as null rather than 0, so an unset field reads back null, and
     * unboxing it into a long throws NullPointerException.
     */
    private Long id;
    private Long position;
    private Long job;
    private Long managingscope;
    private Long company;
    private Long adminorg;
    private Long agreedlocation;
    private Long org;
    private Long affiliateadminorg;
    private Long empgroup;
    /**
     * dependency and dependencytype are stored independently, and setting one leaves the other
     * unchanged.
     */
    private Long dependency;
    private Long dependencytype;
    private Long workplace;

    public Long getId() {
        return id;
    }

    /**
     * Every setter stores its argument as given, so passing null clears the field and no range
     * check is applied.
     */
    public void setId(Long id) {
        this.id = id;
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

    public Long getManagingscope() {
        return managingscope;
    }

    public void setManagingscope(Long managingscope) {
        this.managingscope = managingscope;
    }

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public Long getAdminorg() {
        return adminorg;
    }

    public void setAdminorg(Long adminorg) {
        this.adminorg = adminorg;
    }

    public Long getAgreedlocation() {
        return agreedlocation;
    }

    public void setAgreedlocation(Long agreedlocation) {
        this.agreedlocation = agreedlocation;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getAffiliateadminorg() {
        return affiliateadminorg;
    }

    public void setAffiliateadminorg(Long affiliateadminorg) {
        this.affiliateadminorg = affiliateadminorg;
    }

    public Long getEmpgroup() {
        return empgroup;
    }

    public void setEmpgroup(Long empgroup) {
        this.empgroup = empgroup;
    }

    public Long getDependency() {
        return dependency;
    }

    public void setDependency(Long dependency) {
        this.dependency = dependency;
    }

    public Long getDependencytype() {
        return dependencytype;
    }

    public void setDependencytype(Long dependencytype) {
        this.dependencytype = dependencytype;
    }

    public Long getWorkplace() {
        return workplace;
    }

    /**
     * Like the other setters, this one is a pass-through, and nothing ties workplace to the
     * organization fields.
     */
    public void setWorkplace(Long workplace) {
        this.workplace = workplace;
    }
}
