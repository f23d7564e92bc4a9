/*
 * Wraps DispatchServiceHelper.invokeBizService with shortcuts that fix the cloud id, or both the
 * cloud and app id, so callers supply only the service name, method name and arguments. The hr,
 * odc and hrmp wrappers go through invokeBizService, while the wtc wrappers call
 * DispatchServiceHelper directly. Every method casts the reply to whatever type T the call site
 * expects. Because that cast is unchecked, a reply of the wrong type shows up as a
 * ClassCastException where the result is used, not inside this class.
 */
package kd.wtc.wtbs.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public class WTCServiceHelper {


    /**
     * These are the cloud ids passed as the first dispatch argument. HRWTC_CLOUD has the same
     * value that the app-specific wtc wrappers below write as a literal.
     */
    private static final String HR_CLOUD = "hr";
    private static final String ODC_CLOUD = "odc";
    private static final String HRMP_CLOUD = "hrmp";
    private static final String HRWTC_CLOUD = "wtc";

    /**
     * The varargs array paras is passed on as-is, so the remote method receives the arguments in
     * the given order. Calling with no extra arguments sends an empty array.
     */
    public static <T> T invokeHRService(String appId, String serviceName, String methodName,
        Object... paras) {
        return invokeBizService(HR_CLOUD, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeODCService(String appId, String serviceName, String methodName,
        Object... paras) {
        return invokeBizService(ODC_CLOUD, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeHRMPService(String appId, String serviceName, String methodName,
        Object... paras) {
        return invokeBizService(HRMP_CLOUD, appId, serviceName, methodName, paras);
    }

    /**
     * This is the single dispatch point for the three cloud-specific wrappers above. The cast to T
     * checks nothing at runtime here, so the caller's target type decides whether the reply fits.
     */
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName,
        String methodName, Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, paras);
    }

    /**
     * Takes the app id from the caller and fixes the cloud to wtc, which covers any wtc app that
     * has no dedicated shortcut below.
     */
    public static <T> T invokeWtcBizService(String appId, String serviceName, String methodName,
                                         Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService(HRWTC_CLOUD, appId, serviceName, methodName, paras);
    }

    /**
     * From here on, each method fixes the cloud to wtc and one app id. For example,
     * invokeWtcWtpBizService(s, m, a) makes the same dispatch call as invokeWtcBizService("wtp",
     * s, m, a).
     */
    public static <T> T invokeWtcWtpBizService(String serviceName, String methodName,
                                            Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtp", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtbsBizService(String serviceName, String methodName,
                                             Object... paras) {
        // The app ids are string literals, and nothing here checks them, so a mistyped id is
        // passed to the dispatcher unchanged.
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtbs", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtbdBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtbd", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtteBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtte", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtpmBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtpm", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtsBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wts", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtisBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtis", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtabmBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtabm", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtamBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtam", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtdtdBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtdtd", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtctdBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtctd", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtomBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtom", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtesBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtes", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtpdBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtpd", serviceName, methodName, paras);
    }

    public static <T> T invokeWtcWtssBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtss", serviceName, methodName, paras);
    }

    /**
     * This is the last app-specific shortcut. A new wtc app follows the same pattern, changing
     * only the app literal.
     */
    public static <T> T invokeWtcWtdaBizService(String serviceName, String methodName,
        Object... paras) {
        return (T) DispatchServiceHelper.invokeBizService("wtc", "wtda", serviceName, methodName, paras);
    }

}
