/*
 * Serializable roster entry for one date: the file, person, org, shift version and take-card rule
 * it points at, how the day is classed, and lock and plan flags. Every method only reads or writes
 * one field, so no field is derived from another here.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

public class DutyShift implements Serializable {

    /**
     * Every id here is a primitive long, so a field that was never set reads 0 and cannot be told
     * apart from a stored 0.
     */
    private long id;
    private long boId;
    private long attPersonId;
    private long attFileBaseBoId;
    private long adminOrgId;
    /**
     * shiftId and shiftVid are stored side by side with no check that they belong to the same
     * shift; the same holds for takeCardRuleId and takeCardRuleVId.
     */
    private long shiftId;
    private long shiftVid;
    private long takeCardRuleId;
    private long takeCardRuleVId;
    /**
     * Null until set; the Date is held by reference, so mutating the passed object later changes
     * this entry.
     */
    private Date rosterDate;
    private String rosterType;
    private String rosterSource;
    /**
     * The day's class is held three ways: the dateType string, the dateAttribute enum and the
     * dateTypeModel object, each with its own setter. Nothing in this class keeps them consistent,
     * so changing one leaves the others as they were.
     */
    private String dateType;
    private DateAttribute dateAttribute;
    /**
     * orginDateAttribute and originDateTypeModel are a second, separate pair beside the current
     * values; setting a current value leaves them untouched.
     */
    private DateAttribute orginDateAttribute;
    private DateType dateTypeModel;
    private DateType originDateTypeModel;
    private String holiday;
    /**
     * Both flags default to false until set.
     */
    private boolean lock;
    private boolean planComplete;

    private static final long serialVersionUID = 1L;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public long getShiftVid() {
        return shiftVid;
    }

    public void setShiftVid(long shiftVid) {
        this.shiftVid = shiftVid;
    }

    public long getTakeCardRuleId() {
        return takeCardRuleId;
    }

    public void setTakeCardRuleId(long takeCardRuleId) {
        this.takeCardRuleId = takeCardRuleId;
    }

    public long getTakeCardRuleVId() {
        return takeCardRuleVId;
    }

    public void setTakeCardRuleVId(long takeCardRuleVId) {
        this.takeCardRuleVId = takeCardRuleVId;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public String getRosterSource() {
        return rosterSource;
    }

    public void setRosterSource(String rosterSource) {
        this.rosterSource = rosterSource;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(DateAttribute dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public DateAttribute getOrginDateAttribute() {
        return orginDateAttribute;
    }

    public void setOrginDateAttribute(DateAttribute orginDateAttribute) {
        this.orginDateAttribute = orginDateAttribute;
    }

    public DateType getDateTypeModel() {
        return dateTypeModel;
    }

    public void setDateTypeModel(DateType dateTypeModel) {
        this.dateTypeModel = dateTypeModel;
    }

    public DateType getOriginDateTypeModel() {
        return originDateTypeModel;
    }

    public void setOriginDateTypeModel(DateType originDateTypeModel) {
        this.originDateTypeModel = originDateTypeModel;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isPlanComplete() {
        return planComplete;
    }

    public void setPlanComplete(boolean planComplete) {
        this.planComplete = planComplete;
    }
}
