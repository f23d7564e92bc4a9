// Stand-in for the platform class kd.bos.algo.JoinDataSet: inner join of two DataSets on key fields, keeping the selected fields.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final List<String[]> keys = new ArrayList<>();
    private String[] leftFields = new String[0];
    private String[] rightFields = new String[0];

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        List<Row> rightRows = new ArrayList<>();
        while (right.hasNext()) {
            rightRows.add(right.next());
        }
        String[] names = new String[leftFields.length + rightFields.length];
        System.arraycopy(leftFields, 0, names, 0, leftFields.length);
        System.arraycopy(rightFields, 0, names, leftFields.length, rightFields.length);
        List<Object[]> out = new ArrayList<>();
        while (left.hasNext()) {
            Row l = left.next();
            for (Row r : rightRows) {
                if (!matches(l, r)) {
                    continue;
                }
                Object[] row = new Object[names.length];
                for (int i = 0; i < leftFields.length; i++) {
                    row[i] = l.get(leftFields[i]);
                }
                for (int i = 0; i < rightFields.length; i++) {
                    row[leftFields.length + i] = r.get(rightFields[i]);
                }
                out.add(row);
            }
        }
        return new MemoryDataSet(names, out);
    }

    private boolean matches(Row l, Row r) {
        for (String[] key : keys) {
            Object a = l.get(key[0]);
            Object b = r.get(key[1]);
            if (a == null || b == null || MemoryDataSet.compareValues(a, b) != 0) {
                return false;
            }
        }
        return true;
    }
}
