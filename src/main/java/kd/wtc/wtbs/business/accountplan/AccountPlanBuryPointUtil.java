/*
 * Supplies fixed ids, codes and localized names for two extension variants, day detail and period
 * summary. Each public method takes isDayDetail and picks between a pair of private providers,
 * true for day detail and false for period summary. Ids and codes are constants, while names are
 * built on every call through MultiLangEnumBridge from a text, a resource key and a module name,
 * then resolved with loadKDString.
 */
package kd.wtc.wtbs.business.accountplan;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @description: 核算方案埋点相关工具类
 */
public class AccountPlanBuryPointUtil {
    /**
     * For example, true yields phase id 10000 and false yields 10001; the Long is boxed from a
     * constant on each call.
     */
    public static Long getPointPhaseId(boolean isDayDetail) {
        return isDayDetail ? getDayPointPhaseId() : getPeriodPointPhaseId();
    }

    public static String getPointPhaseName(boolean isDayDetail) {
        return isDayDetail ? getDayPointPhaseName() : getPeriodPointPhaseName();
    }

    public static Long getPointStepId(boolean isDayDetail) {
        return isDayDetail ? getDayPointStepId() : getPeriodPointStepId();
    }

    public static String getPointPhaseNum(boolean isDayDetail) {
        return isDayDetail ? getDayPointPhaseNum() : getPeriodPointPhaseNum();
    }

    public static String getPointStepName(boolean isDayDetail) {
        return isDayDetail ? getDayPointStepName() : getPeriodPointStepName();
    }

    public static String getPointStepNum(boolean isDayDetail) {
        return isDayDetail ? getDayPointStepNum() : getPeriodPointStepNum();
    }

    /**
     * The day-detail ids are 10000 for the phase and 100001 for the step, and the period ids are
     * 10001 and 100011, so no id is shared across the four values.
     */
    private static Long getDayPointPhaseId() {
        return 10000L;
    }

    private static String getDayPointPhaseName() {
        // Keys _01 to _04 map one per name, so a new name needs its own key rather than reusing
        // one of these.
        return new MultiLangEnumBridge("日明细扩展阶段",
                "AccountPlanBuryPointUtil_01", "wtc-wtbs-business").loadKDString();
    }

    private static Long getDayPointStepId() {
        return 100001L;
    }

    private static String getDayPointStepName() {
        return new MultiLangEnumBridge("日明细扩展步骤",
                "AccountPlanBuryPointUtil_02", "wtc-wtbs-business").loadKDString();
    }

    /**
     * The period codes differ from these day-detail codes only by an inserted PERIOD segment,
     * which keeps all four codes distinct.
     */
    private static String getDayPointStepNum() {
        return "__EXT__STEP__";
    }

    private static String getDayPointPhaseNum() {
        return "__EXT__PHASE__";
    }

    private static Long getPeriodPointPhaseId() {
        return 10001L;
    }

    private static String getPeriodPointPhaseName() {
        return new MultiLangEnumBridge("期间汇总扩展阶段",
                "AccountPlanBuryPointUtil_03", "wtc-wtbs-business").loadKDString();
    }

    private static Long getPeriodPointStepId() {
        return 100011L;
    }

    private static String getPeriodPointStepName() {
        return new MultiLangEnumBridge("期间汇总扩展步骤",
                "AccountPlanBuryPointUtil_04", "wtc-wtbs-business").loadKDString();
    }

    private static String getPeriodPointStepNum() {
        return "__EXT__PERIOD__STEP__";
    }

    private static String getPeriodPointPhaseNum() {
        return "__EXT__PERIOD__PHASE__";
    }
}
