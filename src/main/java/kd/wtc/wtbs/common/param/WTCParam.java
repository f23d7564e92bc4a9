/*
 * Typed read-only lookup of parameter values by key; every getter except getBoolean also takes the
 * value to return when the key has no setting.
 */
package kd.wtc.wtbs.common.param;

/**
 * 参数读取：未配置时返回调用方给的默认值（getBoolean 返回 null）。
 */
public interface WTCParam {

    String getString(String key, String defaultValue);

    Integer getInteger(String key, Integer defaultValue);

    int getIntValue(String key, int defaultValue);

    Double getDouble(String key, Double defaultValue);

    Boolean getBoolean(String key);
}
