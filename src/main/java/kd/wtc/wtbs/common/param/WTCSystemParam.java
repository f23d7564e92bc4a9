/*
 * Implements WTCParam over one text source chosen at construction, either the JVM system
 * properties or a given map, and converts that text to the type each getter needs.
 */
package kd.wtc.wtbs.common.param;

import java.util.Map;

/**
 * 参数：默认读自 JVM 系统属性（System.getProperty，即部署方设置的项目参数）；给定参数表时读该表（如应用参数）。
 */
public class WTCSystemParam implements WTCParam {

    private final Map<String, ?> params;

    public WTCSystemParam() {
        this(null);
    }

    public WTCSystemParam(Map<String, ?> params) {
        this.params = params;
    }

    /**
     * Null or empty keys, missing values and values that are blank after trimming all yield null,
     * so each getter falls back to its default. For example, "  42 " is read as "42".
     */
    private String get(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Object value = params == null ? System.getProperty(key) : params.get(key);
        String text = value == null ? null : String.valueOf(value).trim();
        return text == null || text.isEmpty() ? null : text;
    }

    @Override
    public String getString(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public Integer getInteger(String key, Integer defaultValue) {
        String value = get(key);
        // Non-numeric text throws NumberFormatException instead of returning the default.
        return value == null ? defaultValue : Integer.valueOf(value);
    }

    @Override
    public int getIntValue(String key, int defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    @Override
    public Double getDouble(String key, Double defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Double.valueOf(value);
    }

    @Override
    public Boolean getBoolean(String key) {
        String value = get(key);
        // Only "true" in any letter case, or "1", gives true. "yes" gives false, and an absent key
        // gives null.
        return value == null ? null : "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
