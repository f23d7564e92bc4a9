// Stand-in for the platform class kd.bos.servicehelper.BusinessDataServiceHelper: loads whole objects from the in-memory store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.impl.MemStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return MemStore.get().loadByPks(type.getName(), pks).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return load(entity, selectFields, filters, null, 0, 0);
    }

    /** Objects ordered, from row start, at most size of them (size 0 for all). */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy,
            int start, int size) {
        return MemStore.get().load(entity, filters, orderBy, start, size).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        return loadFromCache(entity, null, filters, null);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        return loadFromCache(entity, selectFields, filters, null);
    }

    /** The objects by their id, in order. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters,
            String orderBy) {
        List<DynamicObject> list = MemStore.get().load(entity, filters, orderBy, 0, 0);
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject object : list) {
            map.put(object.getPkValue(), object);
        }
        return map;
    }
}
