/*
 * Declares a typed read and a write of values by string key within one cache region.
 */
package kd.wtc.wtbs.common.cache;

/**
 * 应用级缓存区域。
 */
public interface IWTCAppCache {

    <T> T get(String key, Class<T> clazz);

    void put(String key, Object value);
}
