/*
 * Each method returns a fixed constant from PreDataAccountPlan without any lookup, so the default,
 * quota and quota-deduction plan IDs are the same on every call.
 */
package kd.wtc.wtbs.business.util.accountplan;

import kd.wtc.wtbs.common.predata.wtp.PreDataAccountPlan;

/**
 * 假期账户默认方案
 *
 */
public class AccountPlanUtil {

    /**
     * 查询默认方案ID
     *
     * @return Long
     */
    public static Long queryDefaultPlanId() {
        return PreDataAccountPlan.PD_1010_S;
    }

    /**
     * 查询额度默认方案ID
     *
     * @return Long
     */
    public static Long queryQuotaDefaultPlanId() {
        return PreDataAccountPlan.PD_1020_S;
    }

    /**
     * 查询额度扣减默认方案ID
     *
     * @return Long
     */
    public static Long queryQuotaDefaultDeductPlanId() {
        return PreDataAccountPlan.PD_1030_S;
    }
}
