/*
 * Adds a status and three counters to the calculation task detail entity for bill application
 * tasks.
 */
package kd.wtc.wtbs.business.caltask.common.billapply;

import java.io.Serializable;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;

/**
 * 单据任务明细
 */
public class BillApplyTaskDetail extends WTCCalTaskDetailEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private BillApplyTaskDetailStatus status;
    /**
     * total, success and fail default to 0 and are stored as given. No check ties them together,
     * so success plus fail can differ from total.
     */
    private int total;
    private int success;
    private int fail;

    public BillApplyTaskDetailStatus getStatus() {
        return status;
    }

    public void setStatus(BillApplyTaskDetailStatus status) {
        this.status = status;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getFail() {
        return fail;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }
}
