// Stand-in for the platform class kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin: extension point to judge custom limit conditions.
package kd.sdk.wtc.wtbs.business.limitcond;

public interface OnLimitConditionExpPlugin {

    void onLimitConditionEvent(OnLimitConditionEvent event);
}
