/*
 * Serializable holder that bundles, for one id, a list of PerAttPeriod records, a list of
 * AttStateInfo records and three cut-off dates. It computes nothing: callers fill it through the
 * setters and read it back through the getters.
 */
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.wtteinfo.AttStateInfo;

public class PerAttPeriodAndStateInfo implements Serializable {

    private Long attFileBoID;
    /**
     * The list is stored and returned by reference, so a caller that edits it after setting it
     * changes what later readers see.
     */
    private List<PerAttPeriod> perAttPeriod;
    private List<AttStateInfo> attStateInfoList;
    /**
     * No check ties the three dates to each other or to the periods, so any order between them is
     * up to the code that fills them.
     */
    private Date accountTo;
    private Date lockTo;
    private Date storageTo;

    private static final long serialVersionUID = 1L;

    public Long getAttFileBoID() {
        return attFileBoID;
    }

    public void setAttFileBoID(Long attFileBoID) {
        this.attFileBoID = attFileBoID;
    }

    public List<PerAttPeriod> getPerAttPeriod() {
        return perAttPeriod;
    }

    public void setPerAttPeriod(List<PerAttPeriod> perAttPeriod) {
        this.perAttPeriod = perAttPeriod;
    }

    public List<AttStateInfo> getAttStateInfoList() {
        return attStateInfoList;
    }

    public void setAttStateInfoList(List<AttStateInfo> attStateInfoList) {
        this.attStateInfoList = attStateInfoList;
    }

    public Date getAccountTo() {
        return accountTo;
    }

    public void setAccountTo(Date accountTo) {
        this.accountTo = accountTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }
}
