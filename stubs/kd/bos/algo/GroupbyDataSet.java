// Stand-in for the platform class kd.bos.algo.GroupbyDataSet: groups the rows of a DataSet by key fields, sorted by those keys.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.dataset.groupby.OrderBasedGroupByDataSet;

public class GroupbyDataSet {

    private final MemoryDataSet source;
    private final String[] fields;
    private final boolean[] ascending;
    private final List<String[]> maxPs = new ArrayList<>();

    GroupbyDataSet(MemoryDataSet source, String[] fields, boolean[] ascending) {
        this.source = source;
        this.fields = fields;
        this.ascending = ascending;
    }

    /** Per group, the largest value of maxField and the value of projectField on that same row. */
    public GroupbyDataSet maxP(String maxField, String projectField) {
        maxPs.add(new String[]{maxField, projectField});
        return this;
    }

    public DataSet finish() {
        int[] keyCols = new int[fields.length];
        for (int k = 0; k < fields.length; k++) {
            keyCols[k] = source.indexOf(fields[k]);
        }
        Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] values : source.remaining()) {
            List<Object> key = new ArrayList<>(keyCols.length);
            for (int col : keyCols) {
                key.add(normalize(values[col]));
            }
            groups.computeIfAbsent(key, x -> new ArrayList<>()).add(values);
        }
        List<String> names = new ArrayList<>(Arrays.asList(fields));
        for (String[] m : maxPs) {
            for (String name : m) {
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        List<Object[]> out = new ArrayList<>(groups.size());
        for (Map.Entry<List<Object>, List<Object[]>> group : groups.entrySet()) {
            Object[] row = new Object[names.size()];
            Object[] first = group.getValue().get(0);
            for (int k = 0; k < keyCols.length; k++) {
                row[k] = first[keyCols[k]];
            }
            for (String[] m : maxPs) {
                int maxCol = source.indexOf(m[0]);
                Object[] best = first;
                for (Object[] values : group.getValue()) {
                    if (MemoryDataSet.compareValues(values[maxCol], best[maxCol]) > 0) {
                        best = values;
                    }
                }
                row[names.indexOf(m[0])] = best[maxCol];
                row[names.indexOf(m[1])] = best[source.indexOf(m[1])];
            }
            out.add(row);
        }
        out.sort((a, b) -> {
            for (int k = 0; k < keyCols.length; k++) {
                int c = MemoryDataSet.compareValues(a[k], b[k]);
                if (c != 0) {
                    return ascending != null && k < ascending.length && !ascending[k] ? -c : c;
                }
            }
            return 0;
        });
        return new OrderBasedGroupByDataSet(names.toArray(new String[0]), out);
    }

    private static Object normalize(Object v) {
        return v instanceof Number ? new java.math.BigDecimal(v.toString()).stripTrailingZeros() : v;
    }
}
