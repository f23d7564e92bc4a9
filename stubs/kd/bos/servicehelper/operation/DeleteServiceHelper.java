// Stand-in for the platform class kd.bos.servicehelper.operation.DeleteServiceHelper: deletes the objects of an entity that match filters.
package kd.bos.servicehelper.operation;

import kd.bos.orm.impl.MemStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        return MemStore.get().deleteByFilter(entity, filters);
    }
}
