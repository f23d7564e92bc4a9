// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty: a property holding another object.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicComplexProperty extends DynamicProperty {

    public DynamicComplexProperty(String name) {
        super(name, DynamicObject.class);
    }
}
