/*
 * Levels in ascending order. from yields DEBUG only for "debug" in any case and INFO otherwise, so
 * it never returns WARN or ERROR.
 */
package kd.wtc.wtbs.business.task.trace;

public enum TraceLevel {
    DEBUG, INFO, WARN, ERROR;

    public static TraceLevel from(String levelStr) {
        if (DEBUG.name().equalsIgnoreCase(levelStr)) {
            return DEBUG;
        }
        return INFO;
    }

    /**
     * 是否不低于 level 级别（包含）
     */
    boolean isNotBefore(TraceLevel level) {
        // Compares declaration order; for example, INFO.isNotBefore(DEBUG) is true.
        return this.compareTo(level) >= 0;
    }
}
