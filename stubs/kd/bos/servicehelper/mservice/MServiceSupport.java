// Stand-in for the platform class kd.bos.servicehelper.DispatchServiceHelper (helper part): argument reading and store access shared by the micro-service stand-ins.
package kd.bos.servicehelper.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class MServiceSupport {

    private MServiceSupport() {
    }

    public static UnsupportedOperationException unknown(String app, String service, String method) {
        return new UnsupportedOperationException("No stand-in for micro-service method " + app + "/" + service + "." + method);
    }

    public static void checkArgs(String app, String service, String method, Object[] args, int count) {
        if (args == null ? count != 0 : args.length != count) {
            throw new IllegalArgumentException(app + "/" + service + "." + method + " takes " + count + " argument(s), got "
                    + (args == null ? 0 : args.length));
        }
    }

    /** A collection or array of ids (numbers or numeric strings) as a list of Long; null gives an empty list. */
    public static List<Long> longs(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        Collection<?> items;
        if (value instanceof Collection) {
            items = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            items = Arrays.asList((Object[]) value);
        } else if (value instanceof long[]) {
            List<Long> result = new ArrayList<>();
            for (long id : (long[]) value) {
                result.add(id);
            }
            return result;
        } else {
            items = Collections.singletonList(value);
        }
        List<Long> result = new ArrayList<>(items.size());
        for (Object item : items) {
            Long id = toLong(item);
            if (id != null) {
                result.add(id);
            }
        }
        return result;
    }

    public static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }

    public static DynamicObject[] load(String entity, QFilter... filters) {
        DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(filters);
        return rows == null ? new DynamicObject[0] : rows;
    }

    public static DynamicObject[] query(String entity, String fields, QFilter... filters) {
        DynamicObject[] rows = new HRBaseServiceHelper(entity).query(fields, filters);
        return rows == null ? new DynamicObject[0] : rows;
    }

    /** Rows of a version entity whose [startField, endField] span meets [from, to]; an empty end means open-ended. */
    public static QFilter overlaps(String startField, String endField, Date from, Date to) {
        QFilter filter = new QFilter(startField, "<=", to);
        filter.and(new QFilter(endField, ">=", from).or(new QFilter(endField, "is null", null)));
        return filter;
    }

    /** The field values of a row by name; a reference (an object, or a bare Long id) also gives name_id; entries are left out. */
    public static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            String name = property.getName();
            Object value = row.get(name);
            if (value instanceof DynamicObjectCollection) {
                continue;
            }
            map.put(name, value);
            if (value instanceof DynamicObject || value instanceof Long && !"id".equalsIgnoreCase(name)) {
                map.put(name + "_id", toLong(value));
            }
        }
        map.put("id", toLong(row.getPkValue()));
        return map;
    }

    public static List<Map<String, Object>> toMaps(DynamicObject[] rows) {
        List<Map<String, Object>> maps = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            maps.add(toMap(row));
        }
        return maps;
    }

    /** The {success, message, data} reply of HR micro-services. */
    public static Map<String, Object> reply(boolean success, String message, Object data) {
        Map<String, Object> reply = new HashMap<>(4);
        reply.put("success", success);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }
    /**
     * The versions (rows with boid, name, number, bsed, bsled) of the given business objects of a version entity that
     * are valid at some day of [from, to], by boid, earliest first: {id, boid, name, number, bsed, bsled} each.
     */
    public static Map<Long, List<Map<String, Object>>> versionsByBoId(String entity, Date from, Date to, List<Long> boIds) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        if (boIds.isEmpty()) {
            return result;
        }
        DynamicObject[] rows = load(entity, new QFilter("boid", "in", boIds), overlaps("bsed", "bsled", from, to));
        List<DynamicObject> sorted = new ArrayList<>(Arrays.asList(rows));
        sorted.sort((a, b) -> {
            Date x = a.getDate("bsed");
            Date y = b.getDate("bsed");
            return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
        });
        for (DynamicObject row : sorted) {
            Map<String, Object> version = new HashMap<>(8);
            version.put("id", toLong(row.getPkValue()));
            version.put("boid", row.getLong("boid"));
            version.put("name", row.getString("name"));
            version.put("number", row.getString("number"));
            version.put("bsed", row.getDate("bsed"));
            version.put("bsled", row.getDate("bsled"));
            result.computeIfAbsent(row.getLong("boid"), k -> new ArrayList<>()).add(version);
        }
        return result;
    }
}
