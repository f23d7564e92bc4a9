/*
 * Gives access to the shared distributed sessionless cache region named wtc and builds keys for
 * it.
 */
package kd.wtc.wtbs.common.util;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 考勤云的分布式缓存与缓存键。
 */
public final class WTCCacheUtils {

    private static final String CACHE_REGION = "wtc";

    private WTCCacheUtils() {
    }

    public static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CACHE_REGION);
    }

    /** 按应用区分的缓存键。 */
    public static String getKey(String appId, String key) {
        // For example, app id a1 and key b give a1:b. A null part appears as the text null.
        return appId + ":" + key;
    }
}
