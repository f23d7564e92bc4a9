/*
 * Key-value pair with no setters, compared and hashed by both parts, so it can serve as a map key
 * or set element. Java serialization of a Tuple succeeds only when both parts are serializable.
 */
package kd.wtc.wtbs.common.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * 键值对，按值比较；可序列化（随消息发送）。
 */
public class Tuple<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    private K key;
    private V value;

    public Tuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> Tuple<K, V> of(K key, V value) {
        return new Tuple<>(key, value);
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain Tuple
        // that has the same parts.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Tuple<?, ?> other = (Tuple<?, ?>) o;
        // Objects.equals makes a null part equal only to a null part.
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return "(" + key + ", " + value + ")";
    }
}
