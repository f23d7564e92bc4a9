/*
 * Builds localized messages for a failed bill submission from keys in the wtc-wtbs-business
 * resource project, filling in the bill name.
 */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

public class BillUnifyKDStringHelper {

    public static String emptyAttFile(String billName) {
        return ResManager.loadKDString("当前人员无有效考勤档案，无法提交“{0}”。", "BillUnifyKDStringHelper_01",
                "wtc-wtbs-business", billName);
    }

    /**
     * Here {0} takes billName and {1} takes attFileNumber, in the order they follow the project
     * name.
     */
    public static String notEffAttFile(String billName, String attFileNumber) {
        return ResManager.loadKDString("考勤档案“{1}”已失效，无法提交“{0}”。", "BillUnifyKDStringHelper_02",
                "wtc-wtbs-business", billName, attFileNumber);
    }
}
