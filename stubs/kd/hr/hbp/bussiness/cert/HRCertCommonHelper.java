// Stand-in for the platform class kd.hr.hbp.bussiness.cert.HRCertCommonHelper: the licence server, which here always refuses.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

/**
 * No licence is purchased in this stand-in: every count check answers FORBIDDEN, the usable and purchased counts are 0,
 * and granting licences throws. Nothing here can be set to make it grant.
 */
public final class HRCertCommonHelper {

    private static final String REFUSAL = "No licence has been purchased for this product; the licence server refuses.";

    private HRCertCommonHelper() {
    }

    public static Map<String, String> verifyCertCount(String appId, String formId) {
        return forbidden();
    }

    public static Map<String, String> verifyCertCount(String groupId, int count) {
        return forbidden();
    }

    public static Map<String, String> verifyCertCount(String groupId) {
        return forbidden();
    }

    public static String getGroupIdByBizObjID(String appId, String formId) {
        return appId + "/" + formId;
    }

    public static Map<String, String> updateUsedCertCount(String appId, String formId, int count) {
        throw new IllegalStateException(REFUSAL + " Cannot grant " + count + " licence(s) for " + appId + "/" + formId + ".");
    }

    public static int getUsableCount(String appId, String formId) {
        return 0;
    }

    public static int getPurchaseCount(String groupId) {
        return 0;
    }

    private static Map<String, String> forbidden() {
        Map<String, String> result = new HashMap<>(4);
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", REFUSAL);
        result.put("showMessage", "true");
        return result;
    }
}
