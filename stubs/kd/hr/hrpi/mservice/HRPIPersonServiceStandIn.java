// Stand-in for the platform class kd.hr.hrpi.mservice.IHRPIPersonService: the hrpi person micro-service, answering from the hrpi_* entities in the store.
package kd.hr.hrpi.mservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

/**
 * Persons are hrpi_person rows; the link between a platform user and a person is an hrpi_personuserrel row
 * (person, user, employee). Attachment entities (hrpi_pernontsprop, hrpi_fertilityinfo, ...) carry a person field.
 */
public final class HRPIPersonServiceStandIn {

    private static final String APP = "hrpi";
    private static final String SERVICE = "IHRPIPersonService";

    private HRPIPersonServiceStandIn() {
    }

    @SuppressWarnings("unchecked")
    public static Object invoke(String method, Object[] args) {
        switch (method) {
            case "getPersonBaseInfo":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
                return getPersonBaseInfo(MServiceSupport.toLong(args[0]));
            case "getPersonModelId":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 0);
                return getPersonModelId();
            case "queryPersonInfoByUserIds":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
                return queryPersonInfoByUserIds(MServiceSupport.longs(args[0]));
            case "getUserIdByPersonInfo":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
                return getUserIdByPersonInfo(MServiceSupport.longs(((Map<String, Object>) args[0]).get("person")));
            case "listBatchPersonAttachs":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 3);
                return listBatchPersonAttachs(MServiceSupport.longs(args[0]), (QFilter) args[1], (String) args[2]);
            case "listEmpposorgrels":
                if (args != null && args.length == 1) {
                    return MServiceSupport.toMaps(MServiceSupport.load("hrpi_empposorgrel",
                            new QFilter("employee", "=", MServiceSupport.toLong(args[0]))));
                }
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 2);
                return listEmpposorgrels((String) args[0], MServiceSupport.longs(args[1]));
            default:
                throw MServiceSupport.unknown(APP, SERVICE, method);
        }
    }

    private static Map<String, Object> getPersonBaseInfo(Long personId) {
        DynamicObject[] persons = MServiceSupport.load("hrpi_person", new QFilter("id", "=", personId));
        if (persons.length == 0) {
            return MServiceSupport.reply(false, "No person with id " + personId + ".", null);
        }
        return MServiceSupport.reply(true, "", MServiceSupport.toMap(persons[0]));
    }

    private static Map<String, Object> getPersonModelId() {
        long userId = RequestContext.get().getCurrUserId();
        Map<Long, HashMap<String, Object>> byUser = userRelations("user", Collections.singletonList(userId));
        HashMap<String, Object> data = byUser.get(userId);
        if (data == null) {
            return MServiceSupport.reply(false, "The current user " + userId + " is linked to no person.", null);
        }
        return MServiceSupport.reply(true, "", data);
    }

    private static Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
        return MServiceSupport.reply(true, "", userRelations("user", userIds));
    }

    private static Map<String, Object> getUserIdByPersonInfo(List<Long> personIds) {
        return MServiceSupport.reply(true, "", userRelations("person", personIds));
    }

    /** hrpi_personuserrel rows keyed by the given field (user or person): {person, user, employee} each. */
    private static Map<Long, HashMap<String, Object>> userRelations(String keyField, List<Long> keys) {
        Map<Long, HashMap<String, Object>> result = new HashMap<>();
        if (keys.isEmpty()) {
            return result;
        }
        for (DynamicObject rel : MServiceSupport.load("hrpi_personuserrel", new QFilter(keyField, "in", keys))) {
            HashMap<String, Object> data = new HashMap<>(4);
            long personId = rel.getLong("person.id");
            data.put("person", personId);
            data.put("user", rel.getLong("user.id"));
            long employeeId = rel.getLong("employee.id");
            data.put("employee", employeeId != 0L ? employeeId : employeeOf(personId));
            result.put(rel.getLong(keyField + ".id"), data);
        }
        return result;
    }

    /** The current employee (hrpi_employee boid) of a person, the one that started last; 0 when none. */
    private static Long employeeOf(long personId) {
        DynamicObject[] employees = MServiceSupport.load("hrpi_employee", new QFilter("person", "=", personId));
        DynamicObject latest = null;
        for (DynamicObject employee : employees) {
            if (employee.containsProperty("iscurrentversion") && !employee.getBoolean("iscurrentversion")) {
                continue;
            }
            if (latest == null || (employee.getDate("startdate") != null && latest.getDate("startdate") != null
                    && employee.getDate("startdate").after(latest.getDate("startdate")))) {
                latest = employee;
            }
        }
        if (latest == null) {
            return 0L;
        }
        long boId = latest.getLong("boid");
        return boId != 0L ? boId : MServiceSupport.toLong(latest.getPkValue());
    }

    private static List<Map<String, Object>> listBatchPersonAttachs(List<Long> personIds, QFilter filter, String entity) {
        QFilter personFilter = new QFilter("person", "in", personIds);
        DynamicObject[] rows = filter == null ? MServiceSupport.load(entity, personFilter)
                : MServiceSupport.load(entity, personFilter, filter);
        List<Map<String, Object>> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            Map<String, Object> map = MServiceSupport.toMap(row);
            map.put("person_id", row.getLong("person.id"));
            result.add(map);
        }
        return result;
    }

    private static List<Map<String, Object>> listEmpposorgrels(String postType, List<Long> personIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : MServiceSupport.load("hrpi_empposorgrel", new QFilter("person", "in", personIds))) {
            if (postType == null || postType.isEmpty() || postType.equals(row.getString("postype.number"))
                    || postType.equals(String.valueOf(row.getLong("postype.id")))) {
                result.add(MServiceSupport.toMap(row));
            }
        }
        return result;
    }
}
