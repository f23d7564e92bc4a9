// Stand-in for the platform class kd.bos.orm.impl.FilterEval: evaluates QFilters and property paths on stored objects (part of the in-memory store).
package kd.bos.orm.impl;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;

/**
 * Filters are checked in Java against stored objects, unlike the platform, where QFilters become
 * SQL run by the database. Operators outside the switch in test throw here.
 */
public final class FilterEval {

    private FilterEval() {
    }

    /** True when the object matches every filter, entry paths read from the bound entry rows. */
    public static boolean matches(DynamicObject obj, QFilter[] filters, Map<String, DynamicObject> bound) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            if (filter != null && !matches(obj, filter, bound)) {
                return false;
            }
        }
        return true;
    }

    /** A filter with its nests: AND binds before OR, as in SQL. */
    public static boolean matches(DynamicObject obj, QFilter filter, Map<String, DynamicObject> bound) {
        boolean any = false;
        boolean group = condition(obj, filter, bound);
        for (QFilter.QFilterNest nest : filter.getNests()) {
            if (QFilter.OR.equalsIgnoreCase(nest.getOp())) {
                any = any || group;
                group = matches(obj, nest.getFilter(), bound);
            } else if (group) {
                group = matches(obj, nest.getFilter(), bound);
            }
        }
        return any || group;
    }

    private static boolean condition(DynamicObject obj, QFilter filter, Map<String, DynamicObject> bound) {
        String cp = filter.getCP() == null ? "=" : filter.getCP().trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        String property = filter.getProperty();
        if (property == null) {
            return true;
        }
        if ("ftlike".equals(cp)) {
            String text = filter.getValue() == null ? "" : filter.getValue().toString().replace("%", "").toLowerCase(Locale.ROOT);
            for (String p : property.split(",")) {
                for (Object v : resolve(obj, p.trim(), bound)) {
                    Object n = normalize(v);
                    if (n != null && n.toString().toLowerCase(Locale.ROOT).contains(text)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // a number on the left, as in "1" = 1, is a constant, as in SQL
        List<Object> values = property.trim().matches("-?\\d+")
                ? java.util.Collections.<Object>singletonList(Long.valueOf(property.trim())) : resolve(obj, property, bound);
        Object param = filter.getValue();
        if (filter.isValueIsField() && param != null) {
            List<Object> others = resolve(obj, param.toString(), bound);
            param = others.isEmpty() ? null : others.get(0);
        }
        for (Object value : values) {
            if (test(normalize(value), cp, param)) {
                return true;
            }
        }
        return false;
    }

    private static boolean test(Object value, String cp, Object param) {
        switch (cp) {
            case "is null":
                return value == null;
            case "is not null":
                return value != null;
            case "=":
            case "==":
                return same(value, param);
            case "!=":
            case "<>":
                return !same(value, param);
            case "in":
                return inList(value, param);
            case "not in":
                return !inList(value, param);
            case ">":
                return order(value, param) > 0;
            case ">=":
                return order(value, param) >= 0;
            case "<":
                return order(value, param) < 0;
            case "<=":
                return order(value, param) <= 0;
            case "like":
                return like(value, param);
            case "not like":
                return !like(value, param);
            default:
                throw new IllegalArgumentException("unsupported filter operator: " + cp);
        }
    }

    /** The order of value against param; NaN-like (no match for any of < <= > >=) when they cannot be compared. */
    private static double order(Object value, Object param) {
        Integer c = compareOrNull(defaultFor(value, param), param);
        return c == null ? Double.NaN : c;
    }

    private static boolean same(Object value, Object param) {
        Integer c = compareOrNull(defaultFor(value, param), param);
        return c != null && c == 0;
    }

    private static boolean inList(Object value, Object param) {
        for (Object item : items(param)) {
            if (same(value, item)) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(Object value, Object param) {
        if (value == null || param == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : param.toString().toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value.toString()).matches();
    }

    /** A stored null read as the column default of the compared value's kind (0, blank, false), as a database would hold it. */
    private static Object defaultFor(Object value, Object param) {
        if (value != null || param == null) {
            return value;
        }
        Object p = normalize(param);
        if (p instanceof Number) {
            return 0L;
        }
        if (p instanceof Boolean) {
            return Boolean.FALSE;
        }
        if (p instanceof String && p.toString().trim().isEmpty()) {
            return p;
        }
        return null;
    }

    public static List<Object> items(Object param) {
        List<Object> list = new ArrayList<>();
        if (param == null) {
            return list;
        }
        if (param instanceof Collection) {
            list.addAll((Collection<?>) param);
        } else if (param.getClass().isArray()) {
            int n = Array.getLength(param);
            for (int i = 0; i < n; i++) {
                list.add(Array.get(param, i));
            }
        } else {
            list.add(param);
        }
        return list;
    }

    /** All values at a dotted path: through references (objects or bare ids followed in the store), and entries (every row, or the bound one). */
    public static List<Object> resolve(DynamicObject obj, String path, Map<String, DynamicObject> bound) {
        String[] segments = path.trim().split("\\.");
        List<Object> out = new ArrayList<>();
        if (bound != null && segments.length > 1 && bound.containsKey(segments[0].toLowerCase(Locale.ROOT))) {
            walk(bound.get(segments[0].toLowerCase(Locale.ROOT)), segments, 1, out, false);
        } else {
            walk(obj, segments, 0, out, false);
        }
        return out;
    }

    private static void walk(Object current, String[] segments, int i, List<Object> out, boolean reference) {
        if (i == segments.length) {
            out.add(current);
            return;
        }
        if (current == null) {
            out.add(null);
            return;
        }
        String segment = segments[i];
        if (current instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) current;
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : rows) {
                walk(row, segments, i, out, false);
            }
            return;
        }
        if (current instanceof DynamicObject) {
            DynamicObject dy = (DynamicObject) current;
            boolean has = hasValue(dy, segment) || !reference && dy.containsProperty(segment);
            if (!has && "id".equalsIgnoreCase(segment)) {
                walk(dy.getPkValue(), segments, i + 1, out, false);
                return;
            }
            if (!has && dy.containsProperty("fbasedataid")) {
                walk(dy.get("fbasedataid"), segments, i, out, true);
                return;
            }
            if (!has && reference) {
                DynamicObject stored = MemStore.get().findById(dy.getPkValue());
                if (stored != null && stored != dy) {
                    walk(stored, segments, i, out, false);
                    return;
                }
            }
            walk(dy.get(segment), segments, i + 1, out, true);
            return;
        }
        if (current instanceof Number || current instanceof String) {
            if ("id".equalsIgnoreCase(segment) && i == segments.length - 1) {
                out.add(current);
                return;
            }
            DynamicObject stored = MemStore.get().findById(current);
            walk(stored, segments, i, out, false);
            return;
        }
        out.add(null);
    }

    private static boolean hasValue(DynamicObject dy, String name) {
        for (String key : dy.getValueMap().keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** Plain form of a stored value for comparing: an object gives its id, a locale text its value. */
    public static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        return value;
    }

    /** Compare for sorting: nulls first. */
    public static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Integer c = compareOrNull(a, b);
        return c == null ? a.toString().compareTo(b.toString()) : c;
    }

    /** Compares after the plain coercions (number/string, boolean/"1"/"0", dates); null when the two cannot be compared. */
    public static Integer compareOrNull(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return a == b ? Integer.valueOf(0) : null;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = toBoolean(a);
            Boolean y = toBoolean(b);
            return x == null || y == null ? null : Integer.valueOf(x.compareTo(y));
        }
        if (a instanceof Date || b instanceof Date) {
            Long x = toTime(a);
            Long y = toTime(b);
            return x == null || y == null ? null : Integer.valueOf(x.compareTo(y));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = toDecimal(a);
            BigDecimal y = toDecimal(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            return a.toString().trim().compareTo(b.toString().trim());
        }
        return a.toString().trim().compareTo(b.toString().trim());
    }

    private static Boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = v.toString().trim();
        if ("1".equals(s) || "true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
        }
        if ("0".equals(s) || "false".equalsIgnoreCase(s) || s.isEmpty()) {
            return Boolean.FALSE;
        }
        return null;
    }

    private static Long toTime(Object v) {
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String s = v.toString().trim();
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            if (s.length() >= pattern.length() - 2) {
                try {
                    return new SimpleDateFormat(pattern).parse(s).getTime();
                } catch (ParseException ignored) {
                    // try the next pattern
                }
            }
        }
        return null;
    }

    private static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
