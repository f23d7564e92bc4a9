/*
 * Carries the criteria for an attendance file schedule query: an extra QFilter, a properties
 * string, a boid and a set of file boids, three sets of status strings, a start and end date, two
 * flags and an AttStatusEnum. Callers fill it through setters and pass it on. Nothing here
 * validates or defaults the values, so any set or date left unset stays null and the consumer
 * decides what null means. The QFilter lives only in memory: the field is transient and its getter
 * is excluded from fastjson output, so a copy made by Java serialization or JSON arrives without
 * it.
 */
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import com.alibaba.fastjson.annotation.JSONField;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

public class AttFileScheduleQueryParam implements Serializable {

    /**
     * Transient and hidden from fastjson by the getter's annotation, so a serialized-then-restored
     * copy reads null here even if the sender set a filter.
     */
    private transient QFilter qFilter;
    private String properties;
    private long boId;
    private Set<Long> fileBoIdSet;
    private Set<String> fileHisStatus;
    private Set<String> hisStatus;
    private Set<String> busyStatus;
    private Date startDate;
    private Date endDate;
    /**
     * Primitive, so it reads false until set.
     */
    private boolean ignoreIsCurrentVersion;
    /**
     * Boxed Boolean, so null is a third value distinct from true and false, and unboxing it
     * without a check would throw.
     */
    private Boolean load;
    private AttStatusEnum attStatus;

    private static final long serialVersionUID = 1L;

    /**
     * serialize=false keeps fastjson from writing the QFilter, matching the transient field for
     * Java serialization.
     */
    @JSONField(serialize = false)
    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }

    public Set<String> getFileHisStatus() {
        return fileHisStatus;
    }

    public void setFileHisStatus(Set<String> fileHisStatus) {
        this.fileHisStatus = fileHisStatus;
    }

    public Set<String> getHisStatus() {
        return hisStatus;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public Set<String> getBusyStatus() {
        return busyStatus;
    }

    public void setBusyStatus(Set<String> busyStatus) {
        this.busyStatus = busyStatus;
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

    public boolean isIgnoreIsCurrentVersion() {
        return ignoreIsCurrentVersion;
    }

    public void setIgnoreIsCurrentVersion(boolean ignoreIsCurrentVersion) {
        this.ignoreIsCurrentVersion = ignoreIsCurrentVersion;
    }

    public Boolean getLoad() {
        return load;
    }

    public void setLoad(Boolean load) {
        this.load = load;
    }

    public AttStatusEnum getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(AttStatusEnum attStatus) {
        this.attStatus = attStatus;
    }
}
