/*
 * Serializable holder that carries, as one object, an id, a bill operator, a check kind and a
 * unified bill type for a batch bill check. The constructor sets all four fields, and each setter
 * replaces one afterwards.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.io.Serializable;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;

public class BatchBillCheckParam implements Serializable {

    private long attFileBoId;

    private WtcAbstractUnityBillOperator operator;

    private UnifyBillEnum unifyBillEnum;
    private ApplyBillCheckEnum checkEnum;

    /**
     * The constructor takes checkEnum before unifyBillEnum, which differs from the field order.
     * The types differ, so swapping the arguments will not compile.
     */
    public BatchBillCheckParam(long attFileBoId, WtcAbstractUnityBillOperator operator, ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum) {
        this.attFileBoId = attFileBoId;
        this.operator = operator;
        this.checkEnum = checkEnum;
        this.unifyBillEnum = unifyBillEnum;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    public void setOperator(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
    }

    public UnifyBillEnum getUnifyBillEnum() {
        return unifyBillEnum;
    }

    public void setUnifyBillEnum(UnifyBillEnum unifyBillEnum) {
        this.unifyBillEnum = unifyBillEnum;
    }

    public ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    public void setCheckEnum(ApplyBillCheckEnum checkEnum) {
        this.checkEnum = checkEnum;
    }
}
