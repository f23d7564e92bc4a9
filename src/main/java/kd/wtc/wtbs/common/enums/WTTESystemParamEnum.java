/*
 * Single constant without data, naming the bill scenario.
 */
package kd.wtc.wtbs.common.enums;

/**
 * wtte 应用的冻结类系统参数场景：单据冻结。
 */
public enum WTTESystemParamEnum {
    BILL
}
