// Stand-in for the platform class kd.bos.algo.Row: one row of a DataSet, read by column name (any case) or index.
package kd.bos.algo;

import java.util.Date;

public interface Row {

    Object get(int index);

    Object get(String field);

    Long getLong(String field);

    String getString(String field);

    Date getDate(String field);
}
