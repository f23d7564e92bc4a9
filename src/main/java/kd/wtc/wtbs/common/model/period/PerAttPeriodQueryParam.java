/*
 * Mutable criteria for PerAttPeriod lookups: the fields to select, sets of ids to filter on, a
 * date window, a status string, extra keys and an optional extra QFilter. It runs no query itself.
 * Every field starts null, so the caller's query code decides what an absent criterion means.
 */
package kd.wtc.wtbs.common.model.period;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class PerAttPeriodQueryParam {

    /**
     * Either set to a field list such as COMMON_QUERYFIELDS or left null; nothing here fills it
     * with that constant automatically.
     */
    private String properties;
    private Set<Long> attFileBoIdSet;
    private Set<Long> attPersonIdSet;
    private Set<Long> periodIdSet;
    private Date startDate;
    private Date endDate;
    private String busiStatus;
    private Set<String> extKeys;
    /**
     * A platform QFilter held by reference, so a caller can add conditions that the typed fields
     * above cannot express.
     */
    private QFilter extendQFilter;

    /**
     * Ready-made select list in comma-separated form without spaces. Dotted paths such as
     * periodentry.begindate read fields of a referenced entity. Adding a field means appending
     * ",name" with no trailing comma.
     */
    public static final String COMMON_QUERYFIELDS = "id,number,attfilevid,attfileid,attperson,attperson.id,startdate,enddate,"
            + "period,period.name,periodentry,periodentry.name,periodentry.mhsa,periodentry.begindate,periodentry.enddate,"
            + "periodentry.ascriptionyear,periodentry.ascriptionmonth,laststorage,firstnotstorage";

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public Set<Long> getAttPersonIdSet() {
        return attPersonIdSet;
    }

    public void setAttPersonIdSet(Set<Long> attPersonIdSet) {
        this.attPersonIdSet = attPersonIdSet;
    }

    public Set<Long> getPeriodIdSet() {
        return periodIdSet;
    }

    public void setPeriodIdSet(Set<Long> periodIdSet) {
        this.periodIdSet = periodIdSet;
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

    public String getBusiStatus() {
        return busiStatus;
    }

    public void setBusiStatus(String busiStatus) {
        this.busiStatus = busiStatus;
    }

    public Set<String> getExtKeys() {
        return extKeys;
    }

    public void setExtKeys(Set<String> extKeys) {
        this.extKeys = extKeys;
    }

    public QFilter getExtendQFilter() {
        return extendQFilter;
    }

    public void setExtendQFilter(QFilter extendQFilter) {
        this.extendQFilter = extendQFilter;
    }
}
