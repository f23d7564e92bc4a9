// Stand-in for the platform class kd.bos.entity.property.FieldProp: a plain field of an entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {

    private String filterControlType;

    public FieldProp(String name, Class<?> propertyType) {
        super(name, propertyType);
    }

    public String getFilterControlType() {
        return filterControlType;
    }

    public void setFilterControlType(String filterControlType) {
        this.filterControlType = filterControlType;
    }
}
