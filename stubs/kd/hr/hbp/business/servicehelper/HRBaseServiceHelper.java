// Stand-in for the platform class kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: reads and writes one entity in the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.MemoryDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.MemStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return generateEmptyDynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entity) {
        return new DynamicObject(MemStore.get().type(entity));
    }

    public DynamicObject loadSingle(Object pk) {
        List<DynamicObject> list = MemStore.get().loadByPks(entityName, new Object[]{pk});
        return list.isEmpty() ? null : list.get(0);
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        List<DynamicObject> list = MemStore.get().load(entityName, filters, null, 0, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter... filters) {
        return MemStore.get().load(entityName, filters, null, 0, 0).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return MemStore.get().loadByPks(entityName, pks).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters, null, 0);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null, 0);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return query(selectFields, filters, orderBy, 0);
    }

    /** Objects with their properties (the whole object: the selected properties and more), top 0 for all. */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return MemStore.get().load(entityName, filters, orderBy, 0, top).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("", filters, null);
    }

    /**
     * This stub ignores selectFields and returns the whole stored object, as loadSingle does,
     * while the platform loads only the listed properties.
     */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter}, null);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters, null);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] result = query(selectFields, filters, orderBy, 1);
        return result.length == 0 ? null : result[0];
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectFields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    /** Flat rows keyed by the selected names as written ("org.id"). */
    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return MemStore.get().query(entityName, selectFields, filters, orderBy, 0, 0);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, new QFilter[]{new QFilter("id", "=", pk)}, null);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return queryOriginalOne(selectFields, filters, null);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = MemStore.get().query(entityName, selectFields, filters, orderBy, 0, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * This stub ignores algoKey. The platform passes it to its query as the DataSet's algorithm
     * key, which names the query and does not change the rows returned.
     */
    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = MemStore.get().query(entityName, selectFields, filters, null, 0, 0);
        String[] names = MemStore.selectNames(selectFields);
        List<Object[]> data = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row.get(names[i]);
            }
            data.add(values);
        }
        return new MemoryDataSet(names, data);
    }

    public int count(String entity, QFilter[] filters) {
        return MemStore.get().count(entity, filters);
    }

    public DynamicObject[] save(DynamicObject[] objects) {
        return MemStore.get().save(entityName, objects);
    }

    public DynamicObject[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject object) {
        return save(new DynamicObject[]{object})[0];
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public Object updateOne(DynamicObject object) {
        return saveOne(object);
    }

    public void updateDataOne(DynamicObject object) {
        saveOne(object);
    }

    public void updateDatas(DynamicObject[] objects) {
        save(objects);
    }

    public void deleteByFilter(QFilter[] filters) {
        MemStore.get().deleteByFilter(entityName, filters);
    }
}
