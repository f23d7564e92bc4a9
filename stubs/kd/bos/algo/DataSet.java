// Stand-in for the platform class kd.bos.algo.DataSet: a cursor over query rows held in memory, with the operations the code calls.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row> {

    void close();

    boolean isEmpty();

    int count(String field, boolean distinct);

    DataSet top(int n);

    DataSet limit(int start, int length);

    DataSet orderBy(String[] fields);

    GroupbyDataSet groupBy(String[] fields, boolean[] ascending);

    JoinDataSet join(DataSet right);
}
