/*
 * Keeps one in-process cache per region name in a static map, created on first request and then
 * reused; each cache has its own concurrent map.
 */
package kd.wtc.wtbs.common.cache.relate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.common.cache.IWTCAppCache;

/**
 * 进程内的应用缓存，按区域名分开。
 */
public class WTCAppCache implements IWTCAppCache {

    private static final Map<String, WTCAppCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private WTCAppCache() {
    }

    public static IWTCAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, r -> new WTCAppCache());
    }

    @Override
    public <T> T get(String key, Class<T> clazz) {
        Object value = values.get(key);
        // A value of another type reads as null, just like a missing key. After put("k", 5),
        // get("k", Integer.class) gives 5 and get("k", String.class) gives null.
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    @Override
    public void put(String key, Object value) {
        // ConcurrentHashMap rejects null values, so putting null removes the key instead.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
