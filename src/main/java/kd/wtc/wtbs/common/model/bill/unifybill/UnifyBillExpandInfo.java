/*
 * Immutable serializable pair of a start method string and an end method string, set once in the
 * constructor and only read afterwards.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.io.Serializable;

public class UnifyBillExpandInfo implements Serializable {

    private String startMethod;
    private String endMethod;

    private static final long serialVersionUID = 1L;

    public UnifyBillExpandInfo(String startMethod, String endMethod) {
        this.startMethod = startMethod;
        this.endMethod = endMethod;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }
}
