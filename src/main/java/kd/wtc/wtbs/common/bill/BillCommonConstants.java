package kd.wtc.wtbs.common.bill;

/**
 * 单据通用服务共用的常量接口。
 */
public interface BillCommonConstants {
}
