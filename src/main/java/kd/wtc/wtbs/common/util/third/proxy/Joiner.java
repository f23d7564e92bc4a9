/*
 * Joins the string forms of an iterable's elements with a one-character separator.
 */
package kd.wtc.wtbs.common.util.third.proxy;

import java.util.Iterator;

/**
 * 用分隔符连接元素（Guava 风格）。
 */
public final class Joiner {

    private final String separator;

    private Joiner(String separator) {
        this.separator = separator;
    }

    public static Joiner on(char separator) {
        return new Joiner(String.valueOf(separator));
    }

    public String join(Iterable<?> parts) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<?> it = parts.iterator(); it.hasNext(); ) {
            // StringBuilder.append writes a null element as null. The separator goes only between
            // elements, so one element gives no separator and an empty iterable gives an empty
            // string.
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
