// Stand-in for the platform class kd.hr.hrpi.mservice.IHRPIDepempService: the positions held under a department-employee relation, from hrpi_empposorgrel.
package kd.hr.hrpi.mservice;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

public final class HRPIDepempServiceStandIn {

    private static final String APP = "hrpi";
    private static final String SERVICE = "IHRPIDepempService";

    private HRPIDepempServiceStandIn() {
    }

    public static Object invoke(String method, Object[] args) {
        if ("listEmpOrgrels".equals(method)) {
            MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
            return MServiceSupport.toMaps(MServiceSupport.load("hrpi_empposorgrel",
                    new QFilter("depemp", "in", MServiceSupport.longs(args[0]))));
        }
        throw MServiceSupport.unknown(APP, SERVICE, method);
    }
}
