// Stand-in for the platform class kd.bos.algo.MemoryDataSet: a DataSet over rows held in a list (built by the query helpers).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.dataset.order.OrderDataSet;

public class MemoryDataSet implements DataSet {

    private final String[] fieldNames;
    private final Map<String, Integer> index = new HashMap<>();
    private List<Object[]> rows;
    private int pos;

    public MemoryDataSet(String[] fieldNames, List<Object[]> rows) {
        this.fieldNames = fieldNames;
        this.rows = rows == null ? new ArrayList<>() : rows;
        for (int i = 0; i < fieldNames.length; i++) {
            index.put(fieldNames[i].trim().toLowerCase(Locale.ROOT), i);
        }
    }

    List<Object[]> remaining() {
        return new ArrayList<>(rows.subList(Math.min(pos, rows.size()), rows.size()));
    }

    protected List<Row> allRows() {
        List<Row> list = new ArrayList<>(rows.size());
        for (Object[] values : rows) {
            list.add(new MemoryRow(values));
        }
        return list;
    }

    int indexOf(String field) {
        Integer i = index.get(field.trim().toLowerCase(Locale.ROOT));
        if (i == null) {
            throw new IllegalArgumentException("Field not in DataSet: " + field);
        }
        return i;
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return new MemoryRow(rows.get(pos++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        rows = new ArrayList<>();
        pos = 0;
    }

    @Override
    public boolean isEmpty() {
        return !hasNext();
    }

    @Override
    public int count(String field, boolean distinct) {
        int i = indexOf(field);
        Set<Object> seen = new HashSet<>();
        int count = 0;
        for (Object[] values : remaining()) {
            Object v = values[i];
            if (v == null) {
                continue;
            }
            if (!distinct || seen.add(v instanceof Number ? new BigDecimal(v.toString()).stripTrailingZeros() : v)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public DataSet top(int n) {
        return limit(0, n);
    }

    @Override
    public DataSet limit(int start, int length) {
        List<Object[]> rest = remaining();
        int from = Math.min(Math.max(start, 0), rest.size());
        int to = Math.min(from + Math.max(length, 0), rest.size());
        return new MemoryDataSet(fieldNames, new ArrayList<>(rest.subList(from, to)));
    }

    @Override
    public DataSet orderBy(String[] fields) {
        List<Object[]> sorted = remaining();
        final int[] cols = new int[fields.length];
        final boolean[] desc = new boolean[fields.length];
        for (int k = 0; k < fields.length; k++) {
            String[] parts = fields[k].trim().split("\\s+");
            cols[k] = indexOf(parts[0]);
            desc[k] = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
        }
        Collections.sort(sorted, (a, b) -> {
            for (int k = 0; k < cols.length; k++) {
                int c = compareValues(a[cols[k]], b[cols[k]]);
                if (c != 0) {
                    return desc[k] ? -c : c;
                }
            }
            return 0;
        });
        return new OrderDataSet(fieldNames, sorted);
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields, boolean[] ascending) {
        return new GroupbyDataSet(this, fields, ascending);
    }

    @Override
    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right);
    }

    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            @SuppressWarnings("unchecked")
            Comparable<Object> ca = (Comparable<Object>) a;
            return ca.compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    class MemoryRow implements Row {

        private final Object[] values;

        MemoryRow(Object[] values) {
            this.values = values;
        }

        @Override
        public Object get(int i) {
            return values[i];
        }

        @Override
        public Object get(String field) {
            return values[indexOf(field)];
        }

        @Override
        public Long getLong(String field) {
            Object v = get(field);
            if (v == null) {
                return null;
            }
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            if (v instanceof Boolean) {
                return (Boolean) v ? 1L : 0L;
            }
            String s = v.toString().trim();
            return s.isEmpty() ? null : new BigDecimal(s).longValue();
        }

        @Override
        public String getString(String field) {
            Object v = get(field);
            return v == null ? null : v.toString();
        }

        @Override
        public Date getDate(String field) {
            Object v = get(field);
            if (v == null || v instanceof Date) {
                return (Date) v;
            }
            if (v instanceof Number) {
                return new Date(((Number) v).longValue());
            }
            if (v instanceof java.time.LocalDateTime) {
                return java.sql.Timestamp.valueOf((java.time.LocalDateTime) v);
            }
            if (v instanceof java.time.LocalDate) {
                return java.sql.Date.valueOf((java.time.LocalDate) v);
            }
            throw new IllegalArgumentException("Not a date: " + field + "=" + v);
        }
    }
}
