// Stand-in for the platform class kd.bos.orm.impl.MemStore: the one in-memory store of every entity, behind all data helpers.
package kd.bos.orm.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class MemStore {

    private static final MemStore INSTANCE = new MemStore();

    private final Map<String, MainEntityType> types = new HashMap<>();

    private final Map<String, LinkedHashMap<Long, DynamicObject>> tables = new HashMap<>();

    private final Map<Long, String> entityOfId = new HashMap<>();

    private final Map<String, String> tableOf = new HashMap<>();

    private MemStore() {
    }

    public static MemStore get() {
        return INSTANCE;
    }

    /** The one type of the entity of that name. */
    public synchronized MainEntityType type(String entity) {
        String key = key(entity);
        MainEntityType type = types.get(key);
        if (type == null) {
            type = new MainEntityType(entity);
            // every stored object has a long id
            type.registerProperty(new LongProp("id"));
            types.put(key, type);
        }
        return type;
    }

    /** Declares the type of an entity (a query entity, declared properties ...); the host part uses it. */
    public synchronized void registerType(MainEntityType type) {
        types.put(key(type.getName()), type);
    }

    /**
     * Host part: the form of that number reads and writes the table of another entity, as the forms of one bill share
     * one table in the platform; a null table entity undoes it.
     */
    public synchronized void alias(String formNumber, String tableEntityNumber) {
        if (tableEntityNumber == null) {
            tableOf.remove(key(formNumber));
        } else {
            tableOf.put(key(formNumber), key(tableEntityNumber));
        }
    }

    /** The stored object with that id, in any entity (not a copy: read it only), or null. */
    public synchronized DynamicObject findById(Object id) {
        Long pk = toId(id);
        if (pk == null || pk == 0L) {
            return null;
        }
        String entity = entityOfId.get(pk);
        return entity == null ? null : tables.get(entity).get(pk);
    }

    /** Saves the objects: a new id where the pk is 0, ids for new entry rows; an existing object is updated by the properties given. */
    public synchronized DynamicObject[] save(String entity, DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object == null) {
                continue;
            }
            String name = entity != null ? entity : object.getDataEntityType().getName();
            String key = tableKey(name);
            assignIds(object);
            Long pk = toId(object.getPkValue());
            LinkedHashMap<Long, DynamicObject> table = table(key);
            DynamicObject stored = table.get(pk);
            // a new stored object each time, so that readers of the old one never see it change
            stored = stored == null ? new DynamicObject(type(name)) : copy(stored);
            for (Map.Entry<String, Object> entry : object.getValueMap().entrySet()) {
                if (entry.getKey().indexOf('.') < 0) {
                    Object value = copyValue(entry.getValue(), stored);
                    // the name of base data is a multi-language text: stored objects hold it as one
                    if ("name".equalsIgnoreCase(entry.getKey()) && value instanceof String) {
                        value = new OrmLocaleValue((String) value);
                    }
                    stored.set(entry.getKey(), value);
                }
            }
            stored.set("id", pk);
            table.put(pk, stored);
            entityOfId.put(pk, key);
            object.getDataEntityState().setFromDatabase(true);
        }
        return objects;
    }

    public synchronized int delete(String entity, Object[] pks) {
        int count = 0;
        LinkedHashMap<Long, DynamicObject> table = table(tableKey(entity));
        for (Object pk : pks) {
            Long id = toId(pk);
            if (id != null && table.remove(id) != null) {
                if (tableKey(entity).equals(entityOfId.get(id))) {
                    entityOfId.remove(id);
                }
                count++;
            }
        }
        return count;
    }

    public synchronized int deleteByFilter(String entity, QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject object : table(tableKey(entity)).values()) {
            if (matchesAny(object, filters)) {
                pks.add(object.getPkValue());
            }
        }
        return delete(entity, pks.toArray());
    }

    /** Whole objects (copies) matching the filters, ordered and sliced (start, limit; limit &lt;= 0 for all). */
    public synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int start, int limit) {
        List<Match> matches = new ArrayList<>();
        for (DynamicObject object : table(tableKey(entity)).values()) {
            if (matchesAny(object, filters)) {
                matches.add(new Match(object, null));
            }
        }
        sort(matches, orderBy);
        List<DynamicObject> result = new ArrayList<>();
        for (Match match : slice(matches, start, limit)) {
            result.add(loaded(match.object));
        }
        return result;
    }

    /** Whole objects (copies) with those ids, in the order of the ids. */
    public synchronized List<DynamicObject> loadByPks(String entity, Object[] pks) {
        List<DynamicObject> result = new ArrayList<>();
        LinkedHashMap<Long, DynamicObject> table = table(tableKey(entity));
        for (Object pk : pks) {
            DynamicObject object = table.get(toId(pk));
            if (object != null) {
                result.add(loaded(object));
            }
        }
        return result;
    }

    public synchronized int count(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject object : table(tableKey(entity)).values()) {
            if (matchesAny(object, filters)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Flat rows keyed by the selected names as written ("org.id", "a as b" gives b). Selecting fields of an entry
     * gives a row per entry row; a reference selected alone gives its id. An empty select or "*" gives whole objects.
     */
    public synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
            String orderBy, int start, int limit) {
        List<String[]> selects = parseSelect(selectFields);
        if (selects.isEmpty()) {
            DynamicObjectCollection whole = new DynamicObjectCollection(type(entity), null);
            whole.addAll(load(entity, filters, orderBy, start, limit));
            return whole;
        }
        Set<String> entryNames = new LinkedHashSet<>();
        List<Match> matches = new ArrayList<>();
        for (DynamicObject object : table(tableKey(entity)).values()) {
            Set<String> entries = entriesOf(object, selects);
            entryNames.addAll(entries);
            for (Map<String, DynamicObject> binding : bindings(object, entries)) {
                if (matches(object, filters, binding)) {
                    matches.add(new Match(object, binding));
                }
            }
        }
        sort(matches, orderBy);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String[] select : selects) {
            rowType.registerProperty(new FieldProp(select[1], Object.class));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (Match match : slice(matches, start, limit)) {
            DynamicObject row = new DynamicObject(rowType);
            for (String[] select : selects) {
                List<Object> values = FilterEval.resolve(match.object, select[0], match.binding);
                row.getValueMap().put(select[1], flat(values.isEmpty() ? null : values.get(0)));
            }
            row.getDataEntityState().setFromDatabase(true);
            rows.add(row);
        }
        return rows;
    }

    /** The names of the selected fields as the rows key them. */
    public static String[] selectNames(String selectFields) {
        List<String[]> selects = parseSelect(selectFields);
        String[] names = new String[selects.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = selects.get(i)[1];
        }
        return names;
    }

    /** A deep copy: entries and referenced objects copied too. */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDynamicObjectType());
        for (Map.Entry<String, Object> entry : source.getValueMap().entrySet()) {
            target.getValueMap().put(entry.getKey(), copyValue(entry.getValue(), target));
        }
        target.getDataEntityState().setFromDatabase(source.getDataEntityState().getFromDatabase());
        return target;
    }

    private static Object copyValue(Object value, DynamicObject owner) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection target = new DynamicObjectCollection(source.getDynamicObjectType(), owner);
            for (DynamicObject row : source) {
                target.add(copy(row));
            }
            return target;
        }
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof Date) {
            return ((Date) value).clone();
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).clone();
        }
        return value;
    }

    private DynamicObject loaded(DynamicObject stored) {
        DynamicObject copy = copy(stored);
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    private static void assignIds(DynamicObject object) {
        Long pk = toId(object.getPkValue());
        if (pk == null || pk == 0L) {
            object.set("id", ID.genLongId());
        } else if (!(object.getValueMap().get("id") instanceof Long)) {
            object.set("id", pk);
        }
        for (Object value : new ArrayList<>(object.getValueMap().values())) {
            if (value instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (row.getDataEntityType() != null && row.getDataEntityType().getProperties().containsKey("fbasedataid")) {
                        continue;
                    }
                    assignIds(row);
                    if (row.get("seq") == null) {
                        row.set("seq", seq);
                    }
                    seq++;
                }
            }
        }
    }

    private static Object flat(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Date) {
            return ((Date) value).clone();
        }
        return value;
    }

    private static List<String[]> parseSelect(String selectFields) {
        List<String[]> selects = new ArrayList<>();
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            return selects;
        }
        for (String field : selectFields.split(",")) {
            String text = field.trim();
            if (text.isEmpty()) {
                continue;
            }
            String[] parts = text.split("\\s+");
            String alias = parts[parts.length - 1];
            selects.add(new String[]{parts[0], alias});
        }
        return selects;
    }

    /** The entries (first path segments holding rows) that the selected fields read. */
    private static Set<String> entriesOf(DynamicObject object, List<String[]> selects) {
        Set<String> entries = new LinkedHashSet<>();
        for (String[] select : selects) {
            int dot = select[0].indexOf('.');
            if (dot > 0) {
                String head = select[0].substring(0, dot);
                if (object.get(head) instanceof DynamicObjectCollection) {
                    entries.add(head.toLowerCase(Locale.ROOT));
                }
            }
        }
        return entries;
    }

    /** Every way to pick one row of each entry (an empty entry gives a null row, as a left join). */
    private static List<Map<String, DynamicObject>> bindings(DynamicObject object, Set<String> entries) {
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        result.add(new HashMap<String, DynamicObject>());
        for (String entry : entries) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            DynamicObjectCollection rows = (DynamicObjectCollection) object.get(entry);
            List<DynamicObject> choices = rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows;
            for (Map<String, DynamicObject> binding : result) {
                for (DynamicObject row : choices) {
                    Map<String, DynamicObject> extended = new HashMap<>(binding);
                    extended.put(entry, row);
                    next.add(extended);
                }
            }
            result = next;
        }
        return result;
    }

    /** An object matches when some choice of one row per entry named in the filters makes every filter true. */
    private static boolean matchesAny(DynamicObject object, QFilter[] filters) {
        Set<String> entries = new LinkedHashSet<>();
        collectEntries(object, filters, entries);
        for (Map<String, DynamicObject> binding : bindings(object, entries)) {
            if (FilterEval.matches(object, filters, binding)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(DynamicObject object, QFilter[] filters, Map<String, DynamicObject> binding) {
        Set<String> entries = new LinkedHashSet<>();
        collectEntries(object, filters, entries);
        entries.removeAll(binding.keySet());
        for (Map<String, DynamicObject> more : bindings(object, entries)) {
            more.putAll(binding);
            if (FilterEval.matches(object, filters, more)) {
                return true;
            }
        }
        return false;
    }

    private static void collectEntries(DynamicObject object, QFilter[] filters, Set<String> entries) {
        if (filters == null) {
            return;
        }
        for (QFilter filter : filters) {
            if (filter == null) {
                continue;
            }
            if (filter.getProperty() != null) {
                for (String property : filter.getProperty().split(",")) {
                    int dot = property.indexOf('.');
                    if (dot > 0) {
                        String head = property.substring(0, dot).trim();
                        if (object.get(head) instanceof DynamicObjectCollection) {
                            entries.add(head.toLowerCase(Locale.ROOT));
                        }
                    }
                }
            }
            for (QFilter.QFilterNest nest : filter.getNests()) {
                collectEntries(object, new QFilter[]{nest.getFilter()}, entries);
            }
        }
    }

    private static void sort(List<Match> matches, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        final List<String[]> keys = new ArrayList<>();
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                keys.add(new String[]{words[0], words.length > 1 ? words[1].toLowerCase(Locale.ROOT) : "asc"});
            }
        }
        Collections.sort(matches, new Comparator<Match>() {
            @Override
            public int compare(Match a, Match b) {
                for (String[] key : keys) {
                    List<Object> x = FilterEval.resolve(a.object, key[0], a.binding);
                    List<Object> y = FilterEval.resolve(b.object, key[0], b.binding);
                    int c = FilterEval.compare(x.isEmpty() ? null : x.get(0), y.isEmpty() ? null : y.get(0));
                    if (c != 0) {
                        return "desc".equals(key[1]) ? -c : c;
                    }
                }
                return 0;
            }
        });
    }

    private static List<Match> slice(List<Match> matches, int start, int limit) {
        int from = Math.max(0, Math.min(start, matches.size()));
        int to = limit <= 0 ? matches.size() : Math.min(matches.size(), from + limit);
        return matches.subList(from, to);
    }

    private LinkedHashMap<Long, DynamicObject> table(String key) {
        LinkedHashMap<Long, DynamicObject> table = tables.get(key);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(key, table);
        }
        return table;
    }

    private String tableKey(String entity) {
        String key = key(entity);
        return tableOf.getOrDefault(key, key);
    }

    private static String key(String entity) {
        return entity == null ? "" : entity.trim().toLowerCase(Locale.ROOT);
    }

    public static Long toId(Object id) {
        if (id == null) {
            return null;
        }
        if (id instanceof DynamicObject) {
            return toId(((DynamicObject) id).getPkValue());
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        String text = id.toString().trim();
        if (text.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static final class Match {

        private final DynamicObject object;

        private final Map<String, DynamicObject> binding;

        private Match(DynamicObject object, Map<String, DynamicObject> binding) {
            this.object = object;
            this.binding = binding;
        }
    }
}
