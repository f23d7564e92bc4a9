// Stand-in for the platform class kd.bos.algo.dataset.groupby.OrderBasedGroupByDataSet: the grouped, key-sorted DataSet that groupBy(...).finish() returns.
package kd.bos.algo.dataset.groupby;

import java.util.List;

import kd.bos.algo.MemoryDataSet;
import kd.bos.algo.Row;

public class OrderBasedGroupByDataSet extends MemoryDataSet {

    public OrderBasedGroupByDataSet(String[] fieldNames, List<Object[]> rows) {
        super(fieldNames, rows);
    }

    public List<Row> getCopyStore() {
        return allRows();
    }
}
