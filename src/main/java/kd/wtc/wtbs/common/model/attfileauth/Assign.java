/*
 * Holds one assignment for the attendance file authorization model: a boid, seven AttFileAuthBase
 * references (admin org, company, cmpEmp, job, position, position status and position type) and a
 * workplace string. AttFileInfo keeps one Assign beside the file, person, cmpEmp and compute check
 * parts. Every field is a plain getter/setter pair with no checks, so unset references stay null
 * and the boid reads 0.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class Assign implements Serializable {

    private long boid;
    private AttFileAuthBase adminOrg;
    private AttFileAuthBase company;
    private AttFileAuthBase cmpEmp;
    private AttFileAuthBase job;
    private AttFileAuthBase position;
    private AttFileAuthBase posStatus;
    private AttFileAuthBase posType;
    /**
     * A plain String, unlike AttFile's workPlace, which is an AttFileAuthBase. Code that copies
     * between the two must convert, and no boid or number travels with this value.
     */
    private String workplace;

    private static final long serialVersionUID = 1L;

    public long getBoid() {
        return boid;
    }

    public void setBoid(long boid) {
        this.boid = boid;
    }

    public AttFileAuthBase getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(AttFileAuthBase adminOrg) {
        this.adminOrg = adminOrg;
    }

    public AttFileAuthBase getCompany() {
        return company;
    }

    public void setCompany(AttFileAuthBase company) {
        this.company = company;
    }

    public AttFileAuthBase getCmpEmp() {
        return cmpEmp;
    }

    public void setCmpEmp(AttFileAuthBase cmpEmp) {
        this.cmpEmp = cmpEmp;
    }

    public AttFileAuthBase getJob() {
        return job;
    }

    public void setJob(AttFileAuthBase job) {
        this.job = job;
    }

    public AttFileAuthBase getPosition() {
        return position;
    }

    public void setPosition(AttFileAuthBase position) {
        this.position = position;
    }

    public AttFileAuthBase getPosStatus() {
        return posStatus;
    }

    public void setPosStatus(AttFileAuthBase posStatus) {
        this.posStatus = posStatus;
    }

    public AttFileAuthBase getPosType() {
        return posType;
    }

    public void setPosType(AttFileAuthBase posType) {
        this.posType = posType;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }
}
