// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicProperty: a named property of a dynamic type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {

    private String name;

    private String alias;

    private LocaleString displayName;

    private int ordinal;

    private Class<?> propertyType = Object.class;

    private IDataEntityType parent;

    private boolean learned;

    public DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.alias = name;
        this.displayName = new LocaleString(name);
        if (propertyType != null) {
            this.propertyType = propertyType;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    /** True when the type learnt this property from a value rather than having it registered. */
    public boolean isLearned() {
        return learned;
    }

    public void setLearned(boolean learned) {
        this.learned = learned;
    }
}
