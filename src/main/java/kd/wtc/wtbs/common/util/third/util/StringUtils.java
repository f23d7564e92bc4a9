/*
 * Null-tolerant string checks, comparison and joining. equalsAny reuses equals for each candidate,
 * and isNotBlank negates isBlank. A null string is treated as empty or as the smallest value
 * rather than throwing.
 */
package kd.wtc.wtbs.common.util.third.util;

import java.util.Iterator;

/**
 * 字符串工具（commons-lang 风格，空值安全）。
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        // An empty sequence skips the loop and counts as blank, and so does one made only of
        // spaces, tabs or line breaks.
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        }
        // Unequal lengths return false without building a String; otherwise the characters are
        // compared one by one through contentEquals.
        if (cs1 == null || cs2 == null || cs1.length() != cs2.length()) {
            return false;
        }
        return cs1.toString().contentEquals(cs2);
    }

    public static boolean equalsAny(CharSequence string, CharSequence... searchStrings) {
        // A null array gives false, but a null string still matches a null element, because equals
        // treats two nulls as equal.
        if (searchStrings == null) {
            return false;
        }
        for (CharSequence next : searchStrings) {
            if (equals(string, next)) {
                return true;
            }
        }
        return false;
    }

    /** 空值小于任何非空值。 */
    public static int compare(String str1, String str2) {
        if (str1 == str2) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }
        return str1.compareTo(str2);
    }

    /** 用分隔符连接，空元素记为空串。 */
    public static String join(Iterable<?> iterable, String separator) {
        // A null element adds nothing, but its separator is still written, so [a, null, b] joined
        // with "," gives "a,,b"; a null separator joins the elements with nothing between them.
        if (iterable == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<?> it = iterable.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (obj != null) {
                sb.append(obj);
            }
            if (it.hasNext() && separator != null) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
