/*
 * Single constant without data, naming the effective state.
 */
package kd.wtc.wtbs.common.enums;

/**
 * 历史版本的数据状态：生效中。
 */
public enum HisDataStatus {
    EFFECTIVE
}
