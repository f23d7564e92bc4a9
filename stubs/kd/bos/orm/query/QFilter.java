// Stand-in for the platform class kd.bos.orm.query.QFilter: a filter condition (property, operator, value) with nested and/or conditions.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QFilter implements Serializable {

    public static final String AND = "AND";
    public static final String OR = "OR";

    private static final Pattern CONDITION = Pattern.compile(
            "^\\s*([\\w.]+)\\s*(not\\s+in|in|not\\s+like|like|!=|<>|>=|<=|=|>|<)\\s*(.+?)\\s*$", Pattern.CASE_INSENSITIVE);

    private String property;

    private String cp;

    private Object value;

    private boolean valueIsField;

    private List<QFilterNest> nests = new ArrayList<>();

    public QFilter() {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
    }

    /** A filter comparing the property with another property of the same object when valueIsField. */
    public QFilter(String property, String cp, Object value, boolean valueIsField) {
        this(property, cp, value);
        this.valueIsField = valueIsField;
    }

    /** A filter from a plain expression such as "a=? and b in (?)", the ? filled from params in order. */
    public static QFilter of(String expression, Object... params) {
        String[] parts = expression.split("(?i)\\s+and\\s+");
        QFilter result = null;
        int paramIndex = 0;
        for (String part : parts) {
            Matcher matcher = CONDITION.matcher(part);
            if (!matcher.matches()) {
                throw new IllegalArgumentException("unsupported filter expression: " + expression);
            }
            String text = matcher.group(3).replaceAll("^\\((.*)\\)$", "$1").trim();
            Object value;
            if ("?".equals(text)) {
                value = params[paramIndex++];
            } else if (text.startsWith("'") && text.endsWith("'")) {
                value = text.substring(1, text.length() - 1);
            } else {
                value = text;
            }
            QFilter filter = new QFilter(matcher.group(1), matcher.group(2).replaceAll("\\s+", " "), value);
            result = result == null ? filter : result.and(filter);
        }
        return result;
    }

    /** A fuzzy match: the text found in any of the properties. */
    public static QFilter ftlike(String text, String... properties) {
        return new QFilter(String.join(",", properties), "ftlike", text);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(AND, filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(OR, filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** This filter and its nested ones as separate filters, when they are all joined by AND. */
    public QFilter[] recombine() {
        List<QFilter> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            if (!AND.equals(nest.getOp())) {
                return new QFilter[]{this};
            }
        }
        QFilter head = new QFilter(property, cp, value, valueIsField);
        result.add(head);
        for (QFilterNest nest : nests) {
            for (QFilter filter : nest.getFilter().recombine()) {
                result.add(filter);
            }
        }
        return result.toArray(new QFilter[0]);
    }

    /** The nested filters; with true, also those nested inside them. */
    public List<QFilterNest> getNests(boolean deep) {
        if (!deep) {
            return nests;
        }
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            result.addAll(nest.getFilter().getNests(true));
        }
        return result;
    }

    public List<QFilterNest> getNests() {
        return nests;
    }

    public void setNests(List<QFilterNest> nests) {
        this.nests = nests == null ? new ArrayList<QFilterNest>() : nests;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public void setCP(String cp) {
        this.cp = cp;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isValueIsField() {
        return valueIsField;
    }

    public void setValueIsField(boolean valueIsField) {
        this.valueIsField = valueIsField;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (value != null) {
            sb.append(' ').append(value instanceof Collection || !valueIsField ? text(value) : value);
        }
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    private static String text(Object value) {
        if (value instanceof String) {
            return "'" + value + "'";
        }
        if (value != null && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
            return java.util.Arrays.toString((Object[]) value);
        }
        return String.valueOf(value);
    }

    /** A nested filter with the operator (AND / OR) that joins it. */
    public static class QFilterNest implements Serializable {

        private String op;

        private QFilter filter;

        public QFilterNest() {
        }

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public void setOp(String op) {
            this.op = op;
        }

        public QFilter getFilter() {
            return filter;
        }

        public void setFilter(QFilter filter) {
            this.filter = filter;
        }
    }
}
