/*
 * Extends the generic task request with a start and end date for the calculation range. All other
 * request fields are inherited.
 */
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskRequest;

/**
 * 带核算日期范围的任务请求
 */
public class WTCTaskRequestStd extends WTCTaskRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both dates start as null and are stored as given, with no check that startDate is not after
     * endDate.
     */
    private Date startDate;
    private Date endDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
