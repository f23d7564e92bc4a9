/*
 * Serializable attachment check data: whether upload is required, the verify result, two numeric
 * limits, and an error enum that is set separately.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.io.Serializable;

import kd.wtc.wtbs.common.enums.bill.BillAttachmentErrorEnum;

public class UnifyBillAttachmentInfo implements Serializable {

    /**
     * All fields are boxed and taken from the constructor as given, so any may be null.
     * maxCapacity and maxUploadNums have no setters, so they are fixed after construction.
     */
    private Boolean mustUpLoad;
    private Boolean attachmentVerifyResult;
    private Integer maxCapacity;
    private Integer maxUploadNums;
    /**
     * The constructor does not set this, so it is null until setBillAttachmentErrorEnum is called.
     */
    private BillAttachmentErrorEnum billAttachmentErrorEnum;

    private static final long serialVersionUID = 1L;

    public UnifyBillAttachmentInfo(Boolean mustUpLoad, Boolean attachmentVerifyResult, Integer maxCapacity, Integer maxUploadNums) {
        this.mustUpLoad = mustUpLoad;
        this.attachmentVerifyResult = attachmentVerifyResult;
        this.maxCapacity = maxCapacity;
        this.maxUploadNums = maxUploadNums;
    }

    public void setMustUpLoad(Boolean mustUpLoad) {
        this.mustUpLoad = mustUpLoad;
    }

    public void setAttachmentVerifyResult(Boolean attachmentVerifyResult) {
        this.attachmentVerifyResult = attachmentVerifyResult;
    }

    public Boolean getMustUpLoad() {
        return mustUpLoad;
    }

    public Boolean getAttachmentVerifyResult() {
        return attachmentVerifyResult;
    }

    public Integer getMaxCapacity() {
        return maxCapacity;
    }

    public Integer getMaxUploadNums() {
        return maxUploadNums;
    }

    public BillAttachmentErrorEnum getBillAttachmentErrorEnum() {
        return billAttachmentErrorEnum;
    }

    public void setBillAttachmentErrorEnum(BillAttachmentErrorEnum billAttachmentErrorEnum) {
        this.billAttachmentErrorEnum = billAttachmentErrorEnum;
    }
}
