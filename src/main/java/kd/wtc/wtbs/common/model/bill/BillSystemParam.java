/*
 * Holds two Integer limits, maxcapacity and maxuploadnums, fixed at construction since there are
 * no setters. Both are boxed, so either is null when the caller passed null, and unboxing it
 * without a check throws.
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;

public class BillSystemParam implements Serializable {

    private Integer maxcapacity;
    private Integer maxuploadnums;

    private static final long serialVersionUID = 1L;

    public BillSystemParam(Integer maxcapacity, Integer maxuploadnums) {
        this.maxcapacity = maxcapacity;
        this.maxuploadnums = maxuploadnums;
    }

    public Integer getMaxcapacity() {
        return maxcapacity;
    }

    public Integer getMaxuploadnums() {
        return maxuploadnums;
    }
}
