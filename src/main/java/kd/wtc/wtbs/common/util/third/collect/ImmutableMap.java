/*
 * Read-only map that copies its source once, keeping the source's order, and answers every read
 * from that copy, so later changes to the source do not show. Writes through AbstractMap or
 * through the entry set throw UnsupportedOperationException.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 不可修改的 Map，保持复制时的顺序（Guava 风格）。
 */
public final class ImmutableMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> delegate;

    private ImmutableMap(Map<? extends K, ? extends V> map) {
        // Copying into a LinkedHashMap keeps the source's iteration order and cuts the link to the
        // source. A null source throws NullPointerException.
        this.delegate = Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }

    public static <K, V> ImmutableMap<K, V> copyOf(Map<? extends K, ? extends V> map) {
        return new ImmutableMap<>(map);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return delegate.entrySet();
    }

    @Override
    public V get(Object key) {
        // Looks keys up directly instead of using AbstractMap's linear scan over entrySet.
        return delegate.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }
}
