// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: an entity type known by name, learning its properties from the values set on it.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;

public class DynamicObjectType implements IDataEntityType {

    private String name;

    private IDataEntityType parent;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private final Map<String, DynamicObjectType> entryTypes = new HashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The table name; here the entity name. */
    public String getAlias() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** Adds or replaces a property; the host part uses it to declare a property type (combo, base data ...). */
    public synchronized void registerProperty(DynamicProperty property) {
        IDataEntityProperty old = properties.get(property.getName());
        property.setParent(this);
        if (old != null) {
            int index = properties.indexOf(old);
            property.setOrdinal(index);
            properties.set(index, property);
        } else {
            property.setOrdinal(properties.size());
            properties.add(property);
        }
        if (property instanceof EntryProp && ((EntryProp) property).getItemType() != null) {
            entryTypes.put(property.getName().toLowerCase(), ((EntryProp) property).getItemType());
        }
    }

    /** The type of the rows of the entry of that name under this type. */
    public synchronized DynamicObjectType getEntryType(String entryName) {
        String key = entryName.toLowerCase();
        DynamicObjectType type = entryTypes.get(key);
        if (type == null) {
            type = this instanceof EntryType ? new SubEntryType(entryName) : new EntryType(entryName);
            type.setParent(this);
            entryTypes.put(key, type);
        }
        return type;
    }

    /** Learns a property from a value set on an object of this type. */
    public synchronized void learnProperty(String propertyName, Object value) {
        if (propertyName == null || propertyName.indexOf('.') >= 0) {
            return;
        }
        IDataEntityProperty old = properties.get(propertyName);
        if (old != null && !(old instanceof DynamicProperty && ((DynamicProperty) old).isLearned()
                && old.getPropertyType() == Object.class && value != null)) {
            return;
        }
        DynamicProperty property;
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection collection = (DynamicObjectCollection) value;
            DynamicObjectType itemType = collection.getDynamicObjectType();
            if (itemType == null) {
                itemType = getEntryType(propertyName);
            } else if (!entryTypes.containsKey(propertyName.toLowerCase())) {
                entryTypes.put(propertyName.toLowerCase(), itemType);
            }
            property = new EntryProp(propertyName, itemType);
        } else if (value instanceof DynamicObject) {
            property = new BasedataProp(propertyName, ((DynamicObject) value).getDataEntityType().getName());
        } else if (value instanceof Long) {
            property = new LongProp(propertyName);
        } else {
            property = new FieldProp(propertyName, value == null ? Object.class : value.getClass());
        }
        property.setLearned(true);
        registerProperty(property);
    }

    @Override
    public String toString() {
        return name;
    }
}
