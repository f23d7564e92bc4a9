// Stand-in for the platform class kd.hr.hbjm.mservice.IHBJMVersionInfoService: the job versions stored in hbjm_jobhr.
package kd.hr.hbjm.mservice;

import java.util.Date;

import kd.bos.servicehelper.mservice.MServiceSupport;

public final class HBJMVersionInfoServiceStandIn {

    private static final String APP = "hbjm";
    private static final String SERVICE = "IHBJMVersionInfoService";

    private HBJMVersionInfoServiceStandIn() {
    }

    public static Object invoke(String method, Object[] args) {
        if ("getJobVersionChangeInfoByEventId".equals(method)) {
            MServiceSupport.checkArgs(APP, SERVICE, method, args, 3);
            return MServiceSupport.versionsByBoId("hbjm_jobhr", (Date) args[0], (Date) args[1], MServiceSupport.longs(args[2]));
        }
        throw MServiceSupport.unknown(APP, SERVICE, method);
    }
}
