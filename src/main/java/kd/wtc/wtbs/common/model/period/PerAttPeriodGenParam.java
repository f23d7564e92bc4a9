/*
 * Mutable parameter object that carries the DynamicObject rows, dates, flags and period strings
 * used to generate one PerAttPeriod. The constructor fixes only the file row. Every other field
 * starts as null or false until a setter fills it.
 */
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class PerAttPeriodGenParam {

    /**
     * Also replaceable later through setFileDy; nothing rejects null here or in the constructor.
     */
    private DynamicObject fileDy;
    private DynamicObject periodDy;
    private DynamicObject periodEntry;
    /**
     * The start and end dates are independent fields; nothing checks that the start precedes the
     * end or that either is set.
     */
    private Date perAttPeriodStartDate;
    private Date perAttPeriodEndDate;
    /**
     * Both flags default to false when no setter is called; nothing links them to the same-named
     * flags on PerAttPeriodReport.
     */
    private boolean changeTime;
    private boolean maybeCultByParam;
    /**
     * Both are plain strings rather than dates or ids, so consumers must parse whatever format the
     * producer writes.
     */
    private String lastStoragePeriod;
    private String earliestNoStoragePeriod;

    public PerAttPeriodGenParam(DynamicObject fileDy) {
        this.fileDy = fileDy;
    }

    public DynamicObject getFileDy() {
        return fileDy;
    }

    public void setFileDy(DynamicObject fileDy) {
        this.fileDy = fileDy;
    }

    public DynamicObject getPeriodDy() {
        return periodDy;
    }

    public void setPeriodDy(DynamicObject periodDy) {
        this.periodDy = periodDy;
    }

    public DynamicObject getPeriodEntry() {
        return periodEntry;
    }

    public void setPeriodEntry(DynamicObject periodEntry) {
        this.periodEntry = periodEntry;
    }

    public Date getPerAttPeriodStartDate() {
        return perAttPeriodStartDate;
    }

    public void setPerAttPeriodStartDate(Date perAttPeriodStartDate) {
        this.perAttPeriodStartDate = perAttPeriodStartDate;
    }

    public Date getPerAttPeriodEndDate() {
        return perAttPeriodEndDate;
    }

    public void setPerAttPeriodEndDate(Date perAttPeriodEndDate) {
        this.perAttPeriodEndDate = perAttPeriodEndDate;
    }

    public boolean isChangeTime() {
        return changeTime;
    }

    public void setChangeTime(boolean changeTime) {
        this.changeTime = changeTime;
    }

    public boolean isMaybeCultByParam() {
        return maybeCultByParam;
    }

    public void setMaybeCultByParam(boolean maybeCultByParam) {
        this.maybeCultByParam = maybeCultByParam;
    }

    public String getLastStoragePeriod() {
        return lastStoragePeriod;
    }

    public void setLastStoragePeriod(String lastStoragePeriod) {
        this.lastStoragePeriod = lastStoragePeriod;
    }

    public String getEarliestNoStoragePeriod() {
        return earliestNoStoragePeriod;
    }

    public void setEarliestNoStoragePeriod(String earliestNoStoragePeriod) {
        this.earliestNoStoragePeriod = earliestNoStoragePeriod;
    }
}
