/*
 * Holds string keys for calculation-report nodes and the span name of the calculation pipeline.
 * The values must match wherever reports are written or read, so they should not be changed in
 * isolation.
 */
package kd.wtc.wtbs.wtes.common.calreport;

/**
 * 核算报告节点的标签键，及核算流水线调用链的 span 名称（用作子节点数量阈值的键）。取值为本模块自定。
 */
public final class CalcReportConstants {

    public static final String CALCULATE_PIPELINE = "calculatepipeline";
    public static final String START_TIME = "starttime";
    public static final String END_TIME = "endtime";
    public static final String VERSION = "version";
    public static final String RESULT_FAILED_REMARK = "failedremark";
    public static final String CREATOR = "creator";

    private CalcReportConstants() {
    }
}
