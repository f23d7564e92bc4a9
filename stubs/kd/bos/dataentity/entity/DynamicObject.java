// Stand-in for the platform class kd.bos.dataentity.entity.DynamicObject: a data object, a map of property values of a named entity type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.impl.MemStore;

public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final DataEntityState state = new DataEntityState();

    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** The raw property values of this object, by name (used by the store). */
    public Map<String, Object> getValueMap() {
        return values;
    }

    public Object getPkValue() {
        Object pk = values.get("id");
        return pk == null ? Long.valueOf(0L) : pk;
    }

    public boolean containsProperty(String name) {
        return findKey(name) != null || (type != null && type.getProperties().containsKey(name));
    }

    public void set(String name, Object value) {
        String key = findKey(name);
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        // An unknown name is stored as a new value and taught to the type, whereas the platform
        // class throws for a property its type does not declare.
        values.put(key == null ? name : key, value);
        if (type != null) {
            type.learnProperty(name, value);
        }
    }

    public Object get(String name) {
        String key = findKey(name);
        if (key != null) {
            return values.get(key);
        }
        int dot = name.indexOf('.');
        // A name without a dot that matches no stored value gives null here, whereas the platform
        // class throws when its type has no property of that name.
        if (dot < 0) {
            return null;
        }
        Object head = get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) head;
            String restHead = rest.indexOf('.') > 0 ? rest.substring(0, rest.indexOf('.')) : rest;
            if (ref.findKey(restHead) != null) {
                return ref.get(rest);
            }
            DynamicObject stored = MemStore.get().findById(ref.getPkValue());
            return stored == null ? null : stored.get(rest);
        }
        if (head instanceof Number || head instanceof String) {
            if ("id".equalsIgnoreCase(rest)) {
                return head;
            }
            DynamicObject stored = MemStore.get().findById(head);
            return stored == null ? null : stored.get(rest);
        }
        return null;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value != null) {
            String text = value.toString().trim();
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        return false;
    }

    public Date getDate(String name) {
        Object value = get(name);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + name + "=" + text, e);
        }
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if (toLong(value) == 0L) {
            return null;
        }
        DynamicObject stored = MemStore.get().findById(value);
        return stored == null ? null : MemStore.copy(stored);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectType itemType = type == null ? null : type.getEntryType(name);
        DynamicObjectCollection collection = new DynamicObjectCollection(itemType, this);
        if (value == null && name.indexOf('.') < 0) {
            set(name, collection);
        }
        return collection;
    }

    public DynamicObjectCollection getDynamicObjectCollection(int index) {
        IDataEntityProperty property = type.getProperties().get(index);
        return getDynamicObjectCollection(property.getName());
    }

    private String findKey(String name) {
        if (values.containsKey(name)) {
            return name;
        }
        for (String key : values.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }

    private static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return 0L;
        }
        return new BigDecimal(text).longValue();
    }

    @Override
    public String toString() {
        return (type == null ? "?" : type.getName()) + values;
    }
}
