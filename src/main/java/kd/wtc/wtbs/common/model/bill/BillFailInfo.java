/*
 * Pairs a map of error messages keyed by Long id with an int failIndex. Neither value can be
 * replaced after construction.
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BillFailInfo implements Serializable {

    private Map<Long, String> errorInfos;
    private int failIndex;

    private static final long serialVersionUID = 1L;

    public BillFailInfo(Map<Long, String> errorInfos, int failIndex) {
        // A null map becomes an empty HashMap, so getErrorInfos never returns null. A non-null map
        // is kept by reference, so changes made through either reference are shared.
        this.errorInfos = errorInfos == null ? new HashMap<>() : errorInfos;
        this.failIndex = failIndex;
    }

    public Map<Long, String> getErrorInfos() {
        return errorInfos;
    }

    public int getFailIndex() {
        return failIndex;
    }
}
