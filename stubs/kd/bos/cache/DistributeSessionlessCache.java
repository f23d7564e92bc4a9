// Stand-in for the platform class kd.bos.cache.DistributeSessionlessCache: the shared key/value cache (here one in-JVM map with expiry).
package kd.bos.cache;

public interface DistributeSessionlessCache {

    Object get(String key);

    void put(String key, Object value);

    void put(String key, Object value, int timeoutSeconds);

    void remove(String key);

    void remove(String[] keys);
}
