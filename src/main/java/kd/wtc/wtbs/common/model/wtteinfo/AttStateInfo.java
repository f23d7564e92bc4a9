/*
 * Serializable holder linking an id, a lock time and a storage time to one PerAttPeriod;
 * PerAttPeriodAndStateInfo keeps lists of these. Both times are nullable Dates, and the period is
 * held by reference, so later edits to it show through.
 */
package kd.wtc.wtbs.common.model.wtteinfo;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;

public class AttStateInfo implements Serializable {

    private long id;
    private Date lockTime;
    private Date storageTime;
    private PerAttPeriod perAttPeriod;

    private static final long serialVersionUID = 1L;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getLockTime() {
        return lockTime;
    }

    public void setLockTime(Date lockTime) {
        this.lockTime = lockTime;
    }

    public Date getStorageTime() {
        return storageTime;
    }

    public void setStorageTime(Date storageTime) {
        this.storageTime = storageTime;
    }

    public PerAttPeriod getPerAttPeriod() {
        return perAttPeriod;
    }

    public void setPerAttPeriod(PerAttPeriod perAttPeriod) {
        this.perAttPeriod = perAttPeriod;
    }
}
