/*
 * Holds one immutable key/value label with a value format and a log level. The constructor used
 * decides the huge flag: with a value id it is true, and without one it is false and the id is 0.
 */
package kd.wtc.wtbs.business.task.trace;

public class TraceLabel {
    /**
     * key
     */
    private final String key;
    /**
     * 值
     */
    private final String value;
    /**
     * 值id
     */
    private final long valueId;
    /**
     * 大数据
     */
    private final boolean huge;

    /**
     * 值类型
     */
    private final TraceLabelType valueType;

    /**
     * 日志级别
     */
    private final TraceLevel level;

    /**
     * Marks the label huge and keeps the given value id with it.
     */
    public TraceLabel(String key, String value, long valueId, TraceLabelType valueType, TraceLevel level) {
        this.key = key;
        this.value = value;
        this.valueId = valueId;
        this.huge = true;
        this.valueType = valueType;
        this.level = level;
    }

    /**
     * A plain label: huge is false and valueId is 0.
     */
    public TraceLabel(String key, String value, TraceLabelType valueType, TraceLevel level) {
        this.key = key;
        this.value = value;
        this.valueId = 0;
        this.huge = false;
        this.valueType = valueType;
        this.level = level;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getValueId() {
        return valueId;
    }

    public boolean isHuge() {
        return huge;
    }

    public TraceLabelType getValueType() {
        return valueType;
    }

    public TraceLevel getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // Short field keys keep the text compact, e.g. {k='a', v='b', vid=0, hg=false, vt=PLAIN,
        // l=INFO}.
        return "{"
                + "k='" + key + '\'' +
                ", v='" + value + '\'' +
                ", vid=" + valueId +
                ", hg=" + huge +
                ", vt=" + valueType +
                ", l=" + level +
                '}';
    }
}
