// Stand-in for the platform class kd.bos.orm.util.StringUtils: string tests.
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
