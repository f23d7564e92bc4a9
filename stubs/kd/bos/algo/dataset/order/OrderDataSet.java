// Stand-in for the platform class kd.bos.algo.dataset.order.OrderDataSet: the sorted DataSet that orderBy returns.
package kd.bos.algo.dataset.order;

import java.util.List;

import kd.bos.algo.MemoryDataSet;
import kd.bos.algo.Row;

public class OrderDataSet extends MemoryDataSet {

    public OrderDataSet(String[] fieldNames, List<Object[]> rows) {
        super(fieldNames, rows);
    }

    public List<Row> getCopyStore() {
        return allRows();
    }
}
