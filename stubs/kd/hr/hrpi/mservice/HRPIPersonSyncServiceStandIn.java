// Stand-in for the platform class kd.hr.hrpi.mservice.IHRPIPersonSyncService: the hrpi data-query micro-service, answering from the hrpi_* entities in the store.
package kd.hr.hrpi.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

public final class HRPIPersonSyncServiceStandIn {

    private static final String APP = "hrpi";
    private static final String SERVICE = "IHRPIPersonSyncService";

    private HRPIPersonSyncServiceStandIn() {
    }

    @SuppressWarnings("unchecked")
    public static Object invoke(String method, Object[] args) {
        switch (method) {
            case "listIntersectDataInfo":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 7);
                return listIntersect((String) args[0], (String) args[1], (Date) args[2], (Date) args[3], args[4], args[5],
                        (Map<String, Object>) args[6], "bsed", "bsled");
            case "listIntersectBusinessInfo":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 7);
                return listIntersect((String) args[0], (String) args[1], (Date) args[2], (Date) args[3], args[4], args[5],
                        (Map<String, Object>) args[6], "startdate", "enddate");
            case "listIntersectDataSocialworkageAndServicelengthInfo":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 3);
                return MServiceSupport.toMaps(MServiceSupport.load("hrpi_perserlen",
                        new QFilter("person", "in", MServiceSupport.longs(args[2])),
                        MServiceSupport.overlaps("bsed", "bsled", (Date) args[0], (Date) args[1])));
            case "listFieldsFilterInfo":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 3);
                return args[1] == null ? MServiceSupport.query((String) args[2], (String) args[0])
                        : MServiceSupport.query((String) args[2], (String) args[0], (QFilter) args[1]);
            case "listInfoById":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 2);
                return MServiceSupport.load((String) args[1], new QFilter("id", "in", MServiceSupport.longs(args[0])));
            default:
                throw MServiceSupport.unknown(APP, SERVICE, method);
        }
    }

    /**
     * Rows of the entity for the given persons (and employees, when given) whose [start, end] span meets [from, to];
     * each entry of paramMap is one more equality condition.
     */
    private static DynamicObject[] listIntersect(String entity, String fields, Date from, Date to, Object personIds,
                                                 Object employeeIds, Map<String, Object> paramMap,
                                                 String startField, String endField) {
        List<QFilter> filters = new ArrayList<>();
        List<Long> persons = MServiceSupport.longs(personIds);
        if (!persons.isEmpty()) {
            filters.add(new QFilter("person", "in", persons));
        }
        List<Long> employees = MServiceSupport.longs(employeeIds);
        if (!employees.isEmpty()) {
            filters.add(new QFilter("employee", "in", employees));
        }
        filters.add(MServiceSupport.overlaps(startField, endField, from, to));
        if (paramMap != null) {
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                filters.add(new QFilter(entry.getKey(), entry.getValue() instanceof java.util.Collection ? "in" : "=",
                        entry.getValue()));
            }
        }
        return MServiceSupport.query(entity, fields, filters.toArray(new QFilter[0]));
    }
}
