package kd.wtc.wtbs.common.param;

/**
 * 系统参数：读自 JVM 系统属性（System.getProperty），由部署方或宿主设置。
 */
public class WTCSystemParam implements WTCParam {

    private String get(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        String value = System.getProperty(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    @Override
    public String getString(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public Integer getInteger(String key, Integer defaultValue) {
        String value = get(key);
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
        return value == null ? null : "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
