/*
 * Bundles query conditions for attendance files: an optional prebuilt QFilter, the columns to
 * select, an order, dates, status flags, id sets, fuzzy-search settings and single ids. Every
 * constructor runs through the boolean one, so each instance starts with authCheck assigned and
 * attStatus set to ATT_NORMAL. Single-id setters take boxed Longs and store 0 for null. The preset
 * column lists all extend baseProperties.
 */
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import com.alibaba.fastjson.annotation.JSONField;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

public class AttFileQueryParam implements Serializable {

    /**
     * transient and hidden from fastjson by its getter, so the filter exists only in memory and is
     * dropped by both forms of serialisation.
     */
    private transient QFilter qFilter;
    private String properties;
    private String orderBy;
    private Date queryDate;
    private Date startDate;
    private Date endDate;
    /**
     * Boxed, so null can be told apart from false; no constructor sets it, and the same goes for
     * managed.
     */
    private Boolean beCurrent;
    /**
     * Boxed, but every constructor assigns it; setAuthCheck can still store null.
     */
    private Boolean authCheck;
    /**
     * Starts as ATT_NORMAL, so a caller that wants a different status must set it.
     */
    private AttStatusEnum attStatus;
    private Boolean managed;
    /**
     * Null until set; the setters keep the caller's set itself, so later changes to it show here.
     */
    private Set<String> hisStatus;
    private Set<String> usableStatus;
    /**
     * Id sets stay null until set, and each setter keeps the caller's set instance.
     */
    private Set<Long> attPersonSetIds;
    private Set<Long> setBoIds;
    private Set<Long> affiliateAdminOrgSetIds;
    private Set<Long> orgSetIds;
    private Set<Long> empGroupSetIds;
    /**
     * Stored the same way as the sets above, with no check for overlap between them.
     */
    private Set<Long> attPersonDelSetIds;
    private Set<Long> boDelSetIds;
    private Set<Long> delSetIds;
    private Set<String> setFileNumber;
    private Set<Long> personSetIds;
    private Set<Long> cmpPersonSetIds;
    private Set<Long> empPersonSetIds;
    private Set<Long> depPersonSetIds;
    private String fuzzyQueryValue;
    /**
     * The array is stored and returned by reference.
     */
    private String[] fuzzyQueryProperties;
    /**
     * Primitive longs start at 0, and the setters map null to 0, so an explicit 0 cannot be told
     * apart from null or unset.
     */
    private long boId;
    private long attPersonId;
    private long affiliateAdminOrgId;
    private long orgId;
    private long empGroupId;

    private static final long serialVersionUID = 1L;

    /**
     * Shared column list; both presets below append to it, so editing it changes all three.
     */
    public static final String baseProperties = "id,boid,number,name,attperson.id,attperson.name,attperson.number,org.id,startdate,enddate,bsed,bsled,iscurrentversion,datastatus,usablestatus,atttag.attendstatus,firstbsed";

    /**
     * Appends nine columns to the base list: tag, admin org, group, dependency, dependency type,
     * workplace, cmpemp and empposorgrel ids, plus card.
     */
    public static final String attCalProperties = baseProperties + ",atttag.id,affiliateadminorg.id,empgroup.id,dependency.id,dependencytype.id,workplace.id,cmpemp.id,empposorgrel.id,card";

    /**
     * Appends only the first three of attCalProperties' additions: tag, admin org and group ids.
     */
    public static final String QT_CAL_PROPERTIES = baseProperties + ",atttag.id,affiliateadminorg.id,empgroup.id";

    /**
     * Hidden from fastjson, matching the transient field.
     */
    @JSONField(serialize = false)
    public QFilter getqFilter() {
        return qFilter;
    }

    /**
     * Chains to the boolean constructor with true, so authCheck is on by default.
     */
    public AttFileQueryParam() {
        this(true);
    }

    public AttFileQueryParam(boolean authCheck) {
        // Autoboxed into the Boolean field, so it is never null right after construction.
        this.authCheck = authCheck;
        this.attStatus = AttStatusEnum.ATT_NORMAL;
    }

    /**
     * Runs the same defaults as the no-argument form before storing the column list.
     */
    public AttFileQueryParam(String properties) {
        this(true);
        this.properties = properties;
    }

    /**
     * Sets only the range; for example new AttFileQueryParam(start, end) leaves queryDate and
     * properties null.
     */
    public AttFileQueryParam(Date startDate, Date endDate) {
        this(true);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * For example, setBoId(null) followed by getBoId() returns 0, the same as never calling the
     * setter.
     */
    public void setBoId(Long boId) {
        this.boId = boId == null ? 0L : boId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId == null ? 0L : attPersonId;
    }

    public void setAffiliateAdminOrgId(Long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId == null ? 0L : affiliateAdminOrgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId == null ? 0L : orgId;
    }

    public void setEmpGroupId(Long empGroupId) {
        this.empGroupId = empGroupId == null ? 0L : empGroupId;
    }

    /**
     * Takes the filter as given; it is kept only in memory.
     */
    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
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

    /**
     * Returns the boxed value, which stays null until set.
     */
    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    /**
     * True after any constructor, unless the setter has stored something else.
     */
    public Boolean getAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public AttStatusEnum getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(AttStatusEnum attStatus) {
        this.attStatus = attStatus;
    }

    public Boolean getManaged() {
        return managed;
    }

    public void setManaged(Boolean managed) {
        this.managed = managed;
    }

    public Set<String> getHisStatus() {
        return hisStatus;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public Set<Long> getAttPersonSetIds() {
        return attPersonSetIds;
    }

    public void setAttPersonSetIds(Set<Long> attPersonSetIds) {
        this.attPersonSetIds = attPersonSetIds;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public Set<Long> getAffiliateAdminOrgSetIds() {
        return affiliateAdminOrgSetIds;
    }

    public void setAffiliateAdminOrgSetIds(Set<Long> affiliateAdminOrgSetIds) {
        this.affiliateAdminOrgSetIds = affiliateAdminOrgSetIds;
    }

    public Set<Long> getOrgSetIds() {
        return orgSetIds;
    }

    public void setOrgSetIds(Set<Long> orgSetIds) {
        this.orgSetIds = orgSetIds;
    }

    public Set<Long> getEmpGroupSetIds() {
        return empGroupSetIds;
    }

    public void setEmpGroupSetIds(Set<Long> empGroupSetIds) {
        this.empGroupSetIds = empGroupSetIds;
    }

    public Set<Long> getAttPersonDelSetIds() {
        return attPersonDelSetIds;
    }

    public void setAttPersonDelSetIds(Set<Long> attPersonDelSetIds) {
        this.attPersonDelSetIds = attPersonDelSetIds;
    }

    public Set<Long> getBoDelSetIds() {
        return boDelSetIds;
    }

    public void setBoDelSetIds(Set<Long> boDelSetIds) {
        this.boDelSetIds = boDelSetIds;
    }

    public Set<Long> getDelSetIds() {
        return delSetIds;
    }

    public void setDelSetIds(Set<Long> delSetIds) {
        this.delSetIds = delSetIds;
    }

    public Set<String> getSetFileNumber() {
        return setFileNumber;
    }

    public void setSetFileNumber(Set<String> setFileNumber) {
        this.setFileNumber = setFileNumber;
    }

    public Set<Long> getPersonSetIds() {
        return personSetIds;
    }

    public void setPersonSetIds(Set<Long> personSetIds) {
        this.personSetIds = personSetIds;
    }

    public Set<Long> getCmpPersonSetIds() {
        return cmpPersonSetIds;
    }

    public void setCmpPersonSetIds(Set<Long> cmpPersonSetIds) {
        this.cmpPersonSetIds = cmpPersonSetIds;
    }

    public Set<Long> getEmpPersonSetIds() {
        return empPersonSetIds;
    }

    public void setEmpPersonSetIds(Set<Long> empPersonSetIds) {
        this.empPersonSetIds = empPersonSetIds;
    }

    public Set<Long> getDepPersonSetIds() {
        return depPersonSetIds;
    }

    public void setDepPersonSetIds(Set<Long> depPersonSetIds) {
        this.depPersonSetIds = depPersonSetIds;
    }

    public String getFuzzyQueryValue() {
        return fuzzyQueryValue;
    }

    public void setFuzzyQueryValue(String fuzzyQueryValue) {
        this.fuzzyQueryValue = fuzzyQueryValue;
    }

    /**
     * Returns the stored array itself, so changes the caller makes appear in this object.
     */
    public String[] getFuzzyQueryProperties() {
        return fuzzyQueryProperties;
    }

    public void setFuzzyQueryProperties(String[] fuzzyQueryProperties) {
        this.fuzzyQueryProperties = fuzzyQueryProperties;
    }

    /**
     * Returns 0 when the id was never set or was set to null; the four getters below behave the
     * same way.
     */
    public long getBoId() {
        return boId;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getEmpGroupId() {
        return empGroupId;
    }
}
