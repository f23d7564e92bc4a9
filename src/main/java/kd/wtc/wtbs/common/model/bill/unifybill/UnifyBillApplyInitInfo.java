/*
 * Describes one bill to process: its id, attFileBoId and entry init infos, and later the bill
 * DynamicObject. The constructor numbers the entries by list position.
 * UnifyBillInfoContext.setBillDys then calls attachBillDy, which matches each entry by id to a row
 * of the bill's entry collection.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillApplyInitInfo {

    private long billId;
    private long attFileBoId;
    private List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList;
    private DynamicObject billDy;
    private Object expandInfo;

    public UnifyBillApplyInitInfo(Object billId, long attFileBoId, List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList) {
        this.billId = toLong(billId);
        this.attFileBoId = attFileBoId;
        // The caller's list is kept, not copied, and the loop writes into its elements. Right
        // after construction, the element at position i has entryIndex i.
        this.entryInitInfoList = entryInitInfoList == null ? new ArrayList<>(0) : entryInitInfoList;
        for (int i = 0; i < this.entryInitInfoList.size(); i++) {
            this.entryInitInfoList.get(i).setEntryIndex(i);
        }
    }

    /**
     * A Number gives its longValue. A non-empty String is parsed, so "1001" gives 1001 and a
     * non-numeric string throws NumberFormatException. Null, an empty string and any other type
     * give 0.
     */
    static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            return Long.parseLong((String) value);
        }
        return 0L;
    }

    /**
     * Attaches the bill row with the same id and, by entry id, its entry rows.
     */
    public void attachBillDy(DynamicObject dy) {
        // dy must not be null when there are entries, because its type is read inside the loop.
        this.billDy = dy;
        for (UnifyBillApplyServiceEntryInitInfo entryInitInfo : entryInitInfoList) {
            long entryId = toLong(entryInitInfo.getEntryId());
            // An entry is skipped if its id converts to 0, its key is null, or the bill's type has
            // no property of that name. A bill without that collection therefore does not fail
            // here.
            if (entryId == 0L || entryInitInfo.getEntryKey() == null
                    || !dy.getDataEntityType().getProperties().containsKey(entryInitInfo.getEntryKey())) {
                continue;
            }
            for (DynamicObject entryDy : dy.getDynamicObjectCollection(entryInitInfo.getEntryKey())) {
                // The first row with an equal converted pk wins. An entry with no match keeps
                // whatever billEntryDy it already had.
                if (entryId == toLong(entryDy.getPkValue())) {
                    entryInitInfo.setBillEntryDy(entryDy);
                    break;
                }
            }
        }
    }

    public long getBillId() {
        return billId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public List<UnifyBillApplyServiceEntryInitInfo> getEntryInitInfoList() {
        return entryInitInfoList;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public Object getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(Object expandInfo) {
        this.expandInfo = expandInfo;
    }
}
