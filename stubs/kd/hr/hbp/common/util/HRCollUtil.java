// Stand-in for the platform class kd.hr.hbp.common.util.HRCollUtil: collection checks of the HR platform.
package kd.hr.hbp.common.util;

import java.util.Collection;

public class HRCollUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
