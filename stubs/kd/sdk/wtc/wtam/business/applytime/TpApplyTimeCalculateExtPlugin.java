// Stand-in for the platform class kd.sdk.wtc.wtam.business.applytime.TpApplyTimeCalculateExtPlugin: extension point to change a business trip's apply time.
package kd.sdk.wtc.wtam.business.applytime;

public interface TpApplyTimeCalculateExtPlugin {

    void onCalculateApplyTime(TpApplyTimeCalculateEvent event);
}
