// Stand-in for the platform class kd.bos.dataentity.utils.StringUtils: null-safe string helpers.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int indexOf(String text, String search) {
        return text == null || search == null ? -1 : text.indexOf(search);
    }

    /** Null-safe substring; a negative end counts from the end, ends are clamped to the text. */
    public static String substring(String text, int start, int end) {
        if (text == null) {
            return null;
        }
        int length = text.length();
        int from = Math.max(0, start < 0 ? length + start : start);
        int to = Math.min(length, end < 0 ? length + end : end);
        return from >= to ? "" : text.substring(from, to);
    }
}
