/*
 * Holds constant ids and cannot be instantiated, since its only constructor is private.
 */
package kd.wtc.wtbs.common.predata.wtp;

/**
 * 预置的核算方案id：默认方案、额度默认方案、额度扣减默认方案。id 为本模块自定。
 */
public final class PreDataAccountPlan {

    public static final Long PD_1010_S = 100301L;
    public static final Long PD_1020_S = 100302L;
    public static final Long PD_1030_S = 100303L;

    private PreDataAccountPlan() {
    }
}
