/*
 * Holds a boid and three dates (accountTo, lockTo and storageto) as the computeCheck part of
 * AttFileInfo. The dates are independent Date references with no ordering enforced here, and null
 * stays null.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;
import java.util.Date;

public class ComputeCheck implements Serializable {

    private long boid;
    private Date accountTo;
    private Date lockTo;
    private Date storageto;

    private static final long serialVersionUID = 1L;

    public long getBoid() {
        return boid;
    }

    public void setBoid(long boid) {
        this.boid = boid;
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

    public Date getStorageto() {
        return storageto;
    }

    public void setStorageto(Date storageto) {
        this.storageto = storageto;
    }
}
