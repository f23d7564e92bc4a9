// Stand-in for the platform class kd.hr.hrcs.mservice.IHRCSPrivacyService: privacy relations stored in hrcs_privacyrelation.
package kd.hr.hrcs.mservice;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

/** Only the relation lookup is stood in; signing and execution bookkeeping of privacy agreements are not. */
public final class HRCSPrivacyServiceStandIn {

    private static final String APP = "hrcs";
    private static final String SERVICE = "IHRCSPrivacyService";

    private HRCSPrivacyServiceStandIn() {
    }

    public static Object invoke(String method, Object[] args) {
        if ("getPrivacyRelation".equals(method)) {
            MServiceSupport.checkArgs(APP, SERVICE, method, args, 2);
            return MServiceSupport.load("hrcs_privacyrelation", new QFilter("entitynumber", "=", args[0]),
                    new QFilter("datasubjectidtype", "=", args[1]));
        }
        throw MServiceSupport.unknown(APP, SERVICE, method);
    }
}
