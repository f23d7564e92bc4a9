// Stand-in for the platform class kd.hr.hbpm.mservice.IPositionService: the position versions stored in hbpm_positionhr.
package kd.hr.hbpm.mservice;

import java.util.Date;

import kd.bos.servicehelper.mservice.MServiceSupport;

public final class PositionServiceStandIn {

    private static final String APP = "hbpm";
    private static final String SERVICE = "IPositionService";

    private PositionServiceStandIn() {
    }

    public static Object invoke(String method, Object[] args) {
        if ("queryPositionHisVersion".equals(method)) {
            MServiceSupport.checkArgs(APP, SERVICE, method, args, 3);
            return MServiceSupport.versionsByBoId("hbpm_positionhr", (Date) args[0], (Date) args[1], MServiceSupport.longs(args[2]));
        }
        throw MServiceSupport.unknown(APP, SERVICE, method);
    }
}
