/*
 * Format of a label value; from maps "json" in any case to JSON and every other string, null
 * included, to PLAIN.
 */
package kd.wtc.wtbs.business.task.trace;

public enum TraceLabelType {
    /**
     * json文本
     */
    JSON,
    /**
     * 无特殊格式文本
     */
    PLAIN;

    public static TraceLabelType from(String labelTypeStr) {
        if (JSON.name().equalsIgnoreCase(labelTypeStr)) {
            return JSON;
        }
        return PLAIN;
    }
}
