// Stand-in for the platform class kd.hr.hrpi.mservice.IHRPIChargeService: the organisations a person heads, from hrpi_chargeperson.
package kd.hr.hrpi.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

public final class HRPIChargeServiceStandIn {

    private static final String APP = "hrpi";
    private static final String SERVICE = "IHRPIChargeService";

    private HRPIChargeServiceStandIn() {
    }

    public static Object invoke(String method, Object[] args) {
        if (!"queryChargeByPersonId".equals(method)) {
            throw MServiceSupport.unknown(APP, SERVICE, method);
        }
        MServiceSupport.checkArgs(APP, SERVICE, method, args, 2);
        List<Long> personIds = MServiceSupport.longs(args[0]);
        Date date = args[1] == null ? new Date() : (Date) args[1];
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        if (personIds.isEmpty()) {
            return result;
        }
        for (DynamicObject charge : MServiceSupport.load("hrpi_chargeperson", new QFilter("person", "in", personIds))) {
            Date start = charge.getDate("bsed");
            Date end = charge.getDate("bsled");
            if ((start != null && start.after(date)) || (end != null && end.before(date))) {
                continue;
            }
            result.computeIfAbsent(charge.getLong("person.id"), k -> new ArrayList<>()).add(MServiceSupport.toMap(charge));
        }
        return result;
    }
}
