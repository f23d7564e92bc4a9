// Stand-in for the platform class kd.bos.cache.CacheFactory: gives the cache of a region; every region lives in this JVM's memory.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return regions.computeIfAbsent(region, r -> new MemoryCache());
    }

    private static final class MemoryCache implements DistributeSessionlessCache {

        private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

        public Object get(String key) {
            Object[] e = entries.get(key);
            if (e == null) {
                return null;
            }
            long expireAt = (Long) e[1];
            if (expireAt > 0 && System.currentTimeMillis() > expireAt) {
                entries.remove(key, e);
                return null;
            }
            return e[0];
        }

        public void put(String key, Object value) {
            entries.put(key, new Object[]{value, 0L});
        }

        public void put(String key, Object value, int timeoutSeconds) {
            long expireAt = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0L;
            entries.put(key, new Object[]{value, expireAt});
        }

        public void remove(String key) {
            entries.remove(key);
        }

        public void remove(String[] keys) {
            for (String key : keys) {
                entries.remove(key);
            }
        }
    }
}
