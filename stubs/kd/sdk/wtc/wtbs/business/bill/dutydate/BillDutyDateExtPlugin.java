// Stand-in for the platform class kd.sdk.wtc.wtbs.business.bill.dutydate.BillDutyDateExtPlugin: extension point to choose a bill's duty date.
package kd.sdk.wtc.wtbs.business.bill.dutydate;

public interface BillDutyDateExtPlugin {

    void onMatchBillDutyDate(OnMatchBillDutyDateEvent event);
}
