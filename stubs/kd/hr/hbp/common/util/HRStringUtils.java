// Stand-in for the platform class kd.hr.hbp.common.util.HRStringUtils: null-safe string checks of the HR platform.
package kd.hr.hbp.common.util;

public class HRStringUtils {

    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
