// Stand-in for the platform class kd.bos.servicehelper.operation.SaveServiceHelper: saves objects to the in-memory store under their type's name.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.MemStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        return MemStore.get().save(null, objects);
    }
}
