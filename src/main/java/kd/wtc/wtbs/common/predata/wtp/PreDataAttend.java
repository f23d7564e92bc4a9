/*
 * Holds one constant id; the private constructor blocks instances.
 */
package kd.wtc.wtbs.common.predata.wtp;

/**
 * 预置的考勤标签（atttag）id：离职。id 为本模块自定。
 */
public final class PreDataAttend {

    public static final Long PD_LEAVE = 100203L;

    private PreDataAttend() {
    }
}
