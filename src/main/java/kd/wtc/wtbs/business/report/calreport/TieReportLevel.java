/*
 * Defines the two log levels for calculation reports.
 */
package kd.wtc.wtbs.business.report.calreport;

/**
 * 计算报告日志级别.
 *
 */
public enum TieReportLevel {

    INFO,

    DEBUG;

    /**
     * Matches names ignoring case, so "debug" gives DEBUG. Null or unknown text falls back to
     * INFO.
     */
    public static TieReportLevel of(String levelStr) {
        for (TieReportLevel value : TieReportLevel.values()) {
            if (value.name().equalsIgnoreCase(levelStr)) {
                return value;
            }
        }
        return INFO;
    }
}
