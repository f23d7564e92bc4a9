// Stand-in for the platform class kd.hr.hbp.common.util.HRDynamicObjectUtils: copies the field values of one data entity into another.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {

    /** Copies every field of source except its primary key into target; entry collections are not copied. */
    public static void copy(DynamicObject source, DynamicObject target) {
        if (source == null || target == null) {
            return;
        }
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            Object value = source.get(name);
            if ("id".equals(name) || value instanceof DynamicObjectCollection) {
                continue;
            }
            target.set(name, value);
        }
    }
}
