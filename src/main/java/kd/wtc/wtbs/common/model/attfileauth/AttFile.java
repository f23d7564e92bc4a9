/*
 * Holds the attendance file itself for the authorization model. It carries the boid and vid, a
 * number, card and file type, three dates (bsed, bsled, firstBsed), and references to the org,
 * affiliate admin org, tag, dependency, dependency type, employee group, position-org relation and
 * work place. AttFileInfo holds one AttFile as its first part. The class only stores values:
 * setters assign, getters return, and nothing checks or derives anything.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;
import java.util.Date;

public class AttFile implements Serializable {

    /**
     * boid and vid are primitive longs, so an object that was never filled reads 0 for both rather
     * than null.
     */
    private long boid;
    private long vid;
    private String number;
    private String card;
    private String fileType;
    /**
     * bsed, bsled and firstBsed are independent Date references. No ordering between them is
     * enforced here, and null stays null.
     */
    private Date bsed;
    private Date bsled;
    private Date firstBsed;
    private AttFileAuthBase org;
    private AttFileAuthBase affiliateAdminOrg;
    /**
     * The only reference typed as AttTagBase, which adds an attendstatus string to the boid,
     * number, name and manageScope of AttFileAuthBase.
     */
    private AttTagBase attTag;
    private AttFileAuthBase dependency;
    private AttFileAuthBase dependencyType;
    private AttFileAuthBase empGroup;
    private AttFileAuthBase empPosOrgRel;
    /**
     * Typed as AttFileAuthBase, whereas Assign keeps its workplace as a plain String.
     */
    private AttFileAuthBase workPlace;

    private static final long serialVersionUID = 1L;

    public long getBoid() {
        return boid;
    }

    public void setBoid(long boid) {
        this.boid = boid;
    }

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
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

    public Date getFirstBsed() {
        return firstBsed;
    }

    public void setFirstBsed(Date firstBsed) {
        this.firstBsed = firstBsed;
    }

    public AttFileAuthBase getOrg() {
        return org;
    }

    public void setOrg(AttFileAuthBase org) {
        this.org = org;
    }

    public AttFileAuthBase getAffiliateAdminOrg() {
        return affiliateAdminOrg;
    }

    public void setAffiliateAdminOrg(AttFileAuthBase affiliateAdminOrg) {
        this.affiliateAdminOrg = affiliateAdminOrg;
    }

    public AttTagBase getAttTag() {
        return attTag;
    }

    public void setAttTag(AttTagBase attTag) {
        this.attTag = attTag;
    }

    public AttFileAuthBase getDependency() {
        return dependency;
    }

    public void setDependency(AttFileAuthBase dependency) {
        this.dependency = dependency;
    }

    public AttFileAuthBase getDependencyType() {
        return dependencyType;
    }

    public void setDependencyType(AttFileAuthBase dependencyType) {
        this.dependencyType = dependencyType;
    }

    public AttFileAuthBase getEmpGroup() {
        return empGroup;
    }

    public void setEmpGroup(AttFileAuthBase empGroup) {
        this.empGroup = empGroup;
    }

    public AttFileAuthBase getEmpPosOrgRel() {
        return empPosOrgRel;
    }

    public void setEmpPosOrgRel(AttFileAuthBase empPosOrgRel) {
        this.empPosOrgRel = empPosOrgRel;
    }

    public AttFileAuthBase getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(AttFileAuthBase workPlace) {
        this.workPlace = workPlace;
    }
}
