/*
 * String helpers for emptiness, equality, joining, truncation and prefix removal, each tolerating
 * null in its own way.
 */
package kd.wtc.wtbs.common.util;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 字符串工具。
 */
public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Two nulls are equal, and null never equals a non-null value. Otherwise the characters are
     * compared, so a String equals a StringBuilder holding the same text.
     */
    public static boolean equals(CharSequence str1, CharSequence str2) {
        if (str1 == null || str2 == null) {
            return str1 == str2;
        }
        return str1.toString().contentEquals(str2);
    }

    /** 直接拼接。 */
    public static String joinStr(String... strs) {
        StringBuilder sb = new StringBuilder();
        // Null parts are skipped. For example, a, null, b gives ab.
        for (String str : strs) {
            if (str != null) {
                sb.append(str);
            }
        }
        return sb.toString();
    }

    /**
     * Unlike joinStr, String.join writes a null element as the text null.
     */
    public static String joinOnComma(String... strs) {
        return String.join(",", strs);
    }

    public static String joinOnDot(String... strs) {
        return String.join(".", strs);
    }

    /**
     * Returns null for a null collection, but null elements become empty text. For example, [a,
     * null, b] with separator - gives a--b.
     */
    public static String join(Collection<?> collection, String separator) {
        if (collection == null) {
            return null;
        }
        return collection.stream().map(o -> Objects.toString(o, "")).collect(Collectors.joining(separator));
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /** 截取前 length 个字符。 */
    public static String subStr(String str, int length) {
        if (str == null || str.length() <= length) {
            return str;
        }
        return str.substring(0, length);
    }

    public static String toStr(Object obj) {
        // Unlike join, this turns null into the text null.
        return String.valueOf(obj);
    }

    /** 去掉前缀（忽略大小写），不以该前缀开头时原样返回。 */
    public static String delPrefixWithIgnoreCase(String str, String prefix) {
        if (str == null || prefix == null || str.length() < prefix.length()) {
            return str;
        }
        // For example, WTC_abc with prefix wtc_ gives abc. An empty prefix returns the string
        // unchanged.
        if (str.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return str.substring(prefix.length());
        }
        return str;
    }
}
