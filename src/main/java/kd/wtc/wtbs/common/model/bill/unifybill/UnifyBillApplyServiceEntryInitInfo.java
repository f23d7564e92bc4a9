/*
 * Holds the input for one bill entry: an optional entry id, the query start and end dates, a
 * needMatchTypeId and an entry key that defaults to "entryentity". UnifyBillApplyInitInfo sets the
 * entry's index and attaches its matching entry row.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillApplyServiceEntryInitInfo {

    /**
     * Declared as Object so it can hold a number or a string. UnifyBillApplyInitInfo.toLong
     * converts it, and null becomes 0, which attachBillDy skips.
     */
    private Object entryId;
    private Date dutyDateQueryStartTime;
    private Date dutyDateQueryEndTime;
    private long needMatchTypeId;
    /**
     * Set by the UnifyBillApplyInitInfo constructor to this entry's position in its list; 0 until
     * then.
     */
    private int entryIndex;
    private String entryKey = DEFAULT_ENTRY_KEY;
    private DynamicObject billEntryDy;
    private Object expandInfo;

    public static final String DEFAULT_ENTRY_KEY = "entryentity";

    public UnifyBillApplyServiceEntryInitInfo(Object entryId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        this.entryId = entryId;
        this.dutyDateQueryStartTime = dutyDateQueryStartTime;
        this.dutyDateQueryEndTime = dutyDateQueryEndTime;
        this.needMatchTypeId = needMatchTypeId;
    }

    /**
     * With no entry id, attachBillDy never gives this entry a billEntryDy.
     */
    public UnifyBillApplyServiceEntryInitInfo(Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, long needMatchTypeId) {
        this(null, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId);
    }

    public Object getEntryId() {
        return entryId;
    }

    public Date getDutyDateQueryStartTime() {
        return dutyDateQueryStartTime;
    }

    public Date getDutyDateQueryEndTime() {
        return dutyDateQueryEndTime;
    }

    public long getNeedMatchTypeId() {
        return needMatchTypeId;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public DynamicObject getBillEntryDy() {
        return billEntryDy;
    }

    public void setBillEntryDy(DynamicObject billEntryDy) {
        this.billEntryDy = billEntryDy;
    }

    public Object getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(Object expandInfo) {
        this.expandInfo = expandInfo;
    }
}
