// Stand-in for the platform class kd.bos.entity.MainEntityType: the type of a stored entity, known by its name.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {

    private LocaleString displayName;

    private String appId;

    private PermissionControlType permissionControlType = new PermissionControlType();

    public MainEntityType(String name) {
        super(name);
        this.displayName = new LocaleString(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public PermissionControlType getPermissionControlType() {
        return permissionControlType;
    }

    public void setPermissionControlType(PermissionControlType permissionControlType) {
        this.permissionControlType = permissionControlType;
    }

    public IDataEntityProperty getPrimaryKey() {
        return getProperties().get("id");
    }

    /** The property of that name on this type or on one of its entries, or null. */
    public IDataEntityProperty findProperty(String propertyName) {
        return getAllFields().get(propertyName);
    }

    /** Every field of this type and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collect(this, fields);
        return fields;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType() != null) {
                collect(((EntryProp) property).getItemType(), fields);
            }
            if (!fields.containsKey(property.getName())) {
                fields.put(property.getName(), property);
            }
        }
    }
}
