// Stand-in for the platform class kd.bos.servicehelper.QueryServiceHelper: flat queries over the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.MemoryDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.MemStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** Flat rows keyed by the selected names as written ("org.id"). */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return MemStore.get().query(entity, selectFields, filters, null, 0, 0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, selectFields, filters, orderBy, -1);
    }

    /** The flat rows as a DataSet; top &lt; 0 for all rows. */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        DynamicObjectCollection rows = MemStore.get().query(entity, selectFields, filters, orderBy, 0, top < 0 ? 0 : top);
        String[] names = MemStore.selectNames(selectFields);
        List<Object[]> data = new ArrayList<>(rows.size());
        if (top != 0) {
            for (DynamicObject row : rows) {
                Object[] values = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    values[i] = row.get(names[i]);
                }
                data.add(values);
            }
        }
        return new MemoryDataSet(names, data);
    }
}
