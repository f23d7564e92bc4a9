// Stand-in for the platform class kd.sdk.wtc.wtbs.business.bill.dutydate.OnMatchBillDutyDateEvent: a bill's time span and its matched duty date, which a plugin may change.
package kd.sdk.wtc.wtbs.business.bill.dutydate;

import java.util.Date;

import kd.sdk.wtc.wtbs.common.enums.DutyDateErrorEnum;

public class OnMatchBillDutyDateEvent {

    private final Date startTime;
    private final Date endTime;
    private Date standardDate;
    private DutyDateErrorEnum dutyDateErrorEnum;

    public OnMatchBillDutyDateEvent(Date startTime, Date endTime, Date standardDate, DutyDateErrorEnum dutyDateErrorEnum) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.standardDate = standardDate;
        this.dutyDateErrorEnum = dutyDateErrorEnum;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Date getStandardDate() {
        return standardDate;
    }

    public void setStandardDate(Date standardDate) {
        this.standardDate = standardDate;
    }

    public DutyDateErrorEnum getDutyDateErrorEnum() {
        return dutyDateErrorEnum;
    }

    public void setDutyDateErrorEnum(DutyDateErrorEnum dutyDateErrorEnum) {
        this.dutyDateErrorEnum = dutyDateErrorEnum;
    }
}
