// Stand-in for the platform class kd.hr.hbp.business.servicehelper.HRMServiceHelper: calls a micro-service of an app of the hrmp cloud.
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return DispatchServiceHelper.invokeBizService("hrmp", appId, serviceName, methodName, args);
    }
}
