/*
 * Serializable per-person attendance period record. It holds two identifiers, person and file ids,
 * and the period it belongs to with names. It also holds the perAtt begin and end dates beside the
 * attendance period's start and end, storage flags with period names, and an open map of extra
 * attributes. Every member is a plain accessor, so no field is kept in step with another here.
 */
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class PerAttPeriod implements Serializable {

    /**
     * id is a String and primaryId a boxed Long, set independently; primaryId is null when unset.
     */
    private String id;
    private Long primaryId;
    private String number;
    /**
     * These ids are primitive longs, so unset values read 0, not null.
     */
    private long personId;
    private long fileId;
    private long fileBoId;
    private long periodId;
    private String periodName;
    private long attPeriodId;
    private String perAttPeriodName;
    private long mhsa;
    /**
     * Held as free text; no format is checked here.
     */
    private String ascriptionYearMonth;
    /**
     * Two date ranges sit side by side, the perAtt pair and the attPeriod pair. Nothing here
     * checks that one lies inside the other or that a begin comes before its end.
     */
    private Date perAttBeginDate;
    private Date perAttEndDate;
    private Date attPeriodStartDate;
    private Date attPeriodEndDate;
    /**
     * The two flags and the two period-name strings are stored separately; setting a flag neither
     * fills nor clears the matching name.
     */
    private boolean firstNotStorage;
    private boolean lastStorage;
    private String earliestNoStoragePeriod;
    private String lastStoragePeriod;
    /**
     * Kept by reference and null until set; Java serialization of this object fails if the map or
     * any value in it is not serializable.
     */
    private Map<String, Object> extAttribute;

    private static final long serialVersionUID = 1L;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getFileBoId() {
        return fileBoId;
    }

    public void setFileBoId(long fileBoId) {
        this.fileBoId = fileBoId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public long getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }

    public String getPerAttPeriodName() {
        return perAttPeriodName;
    }

    public void setPerAttPeriodName(String perAttPeriodName) {
        this.perAttPeriodName = perAttPeriodName;
    }

    public long getMhsa() {
        return mhsa;
    }

    public void setMhsa(long mhsa) {
        this.mhsa = mhsa;
    }

    public String getAscriptionYearMonth() {
        return ascriptionYearMonth;
    }

    public void setAscriptionYearMonth(String ascriptionYearMonth) {
        this.ascriptionYearMonth = ascriptionYearMonth;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }

    public Date getAttPeriodStartDate() {
        return attPeriodStartDate;
    }

    public void setAttPeriodStartDate(Date attPeriodStartDate) {
        this.attPeriodStartDate = attPeriodStartDate;
    }

    public Date getAttPeriodEndDate() {
        return attPeriodEndDate;
    }

    public void setAttPeriodEndDate(Date attPeriodEndDate) {
        this.attPeriodEndDate = attPeriodEndDate;
    }

    public boolean isFirstNotStorage() {
        return firstNotStorage;
    }

    public void setFirstNotStorage(boolean firstNotStorage) {
        this.firstNotStorage = firstNotStorage;
    }

    public boolean isLastStorage() {
        return lastStorage;
    }

    public void setLastStorage(boolean lastStorage) {
        this.lastStorage = lastStorage;
    }

    public String getEarliestNoStoragePeriod() {
        return earliestNoStoragePeriod;
    }

    public void setEarliestNoStoragePeriod(String earliestNoStoragePeriod) {
        this.earliestNoStoragePeriod = earliestNoStoragePeriod;
    }

    public String getLastStoragePeriod() {
        return lastStoragePeriod;
    }

    public void setLastStoragePeriod(String lastStoragePeriod) {
        this.lastStoragePeriod = lastStoragePeriod;
    }

    public Map<String, Object> getExtAttribute() {
        return extAttribute;
    }

    public void setExtAttribute(Map<String, Object> extAttribute) {
        this.extAttribute = extAttribute;
    }
}
