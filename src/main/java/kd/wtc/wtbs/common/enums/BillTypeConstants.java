/*
 * Non-instantiable holder of two long id constants; it has no behavior.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 冻结参数中的单据类型id。取值为本模块自定。
 */
public final class BillTypeConstants {

    public static final long VOCATION_ID = 100402L;
    public static final long TRAVEL_ID = 100403L;

    private BillTypeConstants() {
    }
}
