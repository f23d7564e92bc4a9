// Stand-in for the platform class kd.hr.hrpi.mservice.IHRPIWorkRoleService: reporting lines and organisation heads, from hrpi_reportrelation and hrpi_chargeperson.
package kd.hr.hrpi.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

/**
 * hrpi_reportrelation: depemp (the subordinate's depemp id), superior (the superior's hrpi_person).
 * hrpi_chargeperson: adminorg, person (the head), ismain (main head when the field is set).
 */
public final class HRPIWorkRoleServiceStandIn {

    private static final String APP = "hrpi";
    private static final String SERVICE = "IHRPIWorkRoleService";

    private HRPIWorkRoleServiceStandIn() {
    }

    public static Object invoke(String method, Object[] args) {
        switch (method) {
            case "getDirectSuperiorByDepempId":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
                return getDirectSuperiorByDepempId(MServiceSupport.longs(args[0]));
            case "getMainChargeByOrg":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
                return getMainChargeByOrg(MServiceSupport.longs(args[0]));
            default:
                throw MServiceSupport.unknown(APP, SERVICE, method);
        }
    }

    private static Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depempIds) {
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        if (depempIds.isEmpty()) {
            return result;
        }
        for (DynamicObject rel : MServiceSupport.load("hrpi_reportrelation", new QFilter("depemp", "in", depempIds))) {
            long superiorId = rel.getLong("superior.id");
            DynamicObject superior = person(superiorId);
            Map<String, Object> info = new HashMap<>(8);
            info.put("person.id", superiorId);
            info.put("superior.name", superior == null ? null : superior.getString("name"));
            info.put("superior.number", superior == null ? null : superior.getString("number"));
            info.put("superior.headsculpture", superior == null ? null : superior.getString("headsculpture"));
            result.computeIfAbsent(rel.getLong("depemp.id"), k -> new ArrayList<>()).add(info);
        }
        return result;
    }

    private static List<Map<String, Object>> getMainChargeByOrg(List<Long> orgIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (orgIds.isEmpty()) {
            return result;
        }
        for (DynamicObject charge : MServiceSupport.load("hrpi_chargeperson", new QFilter("adminorg", "in", orgIds))) {
            if (charge.containsProperty("ismain") && !charge.getBoolean("ismain")) {
                continue;
            }
            long personId = charge.getLong("person.id");
            DynamicObject person = person(personId);
            Map<String, Object> info = new HashMap<>(8);
            info.put("adminorg.id", charge.getLong("adminorg.id"));
            info.put("person.id", personId);
            info.put("name", person == null ? null : person.getString("name"));
            info.put("number", person == null ? null : person.getString("number"));
            info.put("headsculpture", person == null ? null : person.getString("headsculpture"));
            result.add(info);
        }
        return result;
    }

    static DynamicObject person(long personId) {
        DynamicObject[] persons = MServiceSupport.load("hrpi_person", new QFilter("id", "=", personId));
        return persons.length == 0 ? null : persons[0];
    }
}
