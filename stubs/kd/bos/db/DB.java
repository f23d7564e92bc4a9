// Stand-in for the platform class kd.bos.db.DB: runs raw (KSQL) statements on one embedded in-memory H2 database whose schema is src/main/resources/wtbs-schema.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each call opens a new connection to one shared in-memory H2 database and loads the schema script
 * on the first connection only. Each call also rewrites KSQL date escapes to SQL literals and
 * binds parameters by position. The route appears only in error messages.
 */
public final class DB {

    private static final String URL = "jdbc:h2:mem:wtbs;DB_CLOSE_DELAY=-1";
    private static final Pattern ESCAPE = Pattern.compile("\\{\\s*(ts|d|t)\\s*('[^']*')\\s*}", Pattern.CASE_INSENSITIVE);
    private static final Pattern IF_NOT_EXISTS = Pattern.compile("^\\s*IF\\s+NOT\\s+EXISTS\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static boolean schemaLoaded;

    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection con = connection(); PreparedStatement ps = prepare(con, translate(sql), params);
             ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("SQL query failed on route " + route + ": " + sql, e);
        }
    }

    /**
     * The IF NOT EXISTS guard query runs without parameters; only the trailing statement gets
     * them.
     */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        String ksql = translate(sql);
        try (Connection con = connection()) {
            Matcher m = IF_NOT_EXISTS.matcher(ksql);
            if (m.find()) {
                // KSQL "IF NOT EXISTS (query) statement": run the statement only when the query finds no row.
                int close = closingParen(ksql, m.end() - 1);
                try (Statement st = con.createStatement();
                     ResultSet rs = st.executeQuery(ksql.substring(m.end(), close))) {
                    if (rs.next()) {
                        return true;
                    }
                }
                ksql = ksql.substring(close + 1);
            }
            try (PreparedStatement ps = prepare(con, ksql, params)) {
                ps.execute();
            }
            return true;
        } catch (SQLException e) {
            throw new RuntimeException("SQL execute failed on route " + route + ": " + sql, e);
        }
    }

    private static synchronized Connection connection() throws SQLException {
        Connection con = DriverManager.getConnection(URL);
        if (!schemaLoaded) {
            try (Statement st = con.createStatement()) {
                st.execute("RUNSCRIPT FROM 'classpath:/wtbs-schema.sql'");
            }
            schemaLoaded = true;
        }
        return con;
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object p = params[i];
                if (p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)) {
                    p = new java.sql.Timestamp(((java.util.Date) p).getTime());
                }
                ps.setObject(i + 1, p);
            }
        }
        return ps;
    }

    /** KSQL date escapes such as {ts'2024-01-01 00:00:00'} become standard SQL literals. */
    private static String translate(String sql) {
        Matcher m = ESCAPE.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String kind = m.group(1).toLowerCase();
            String type = "ts".equals(kind) ? "TIMESTAMP" : ("d".equals(kind) ? "DATE" : "TIME");
            m.appendReplacement(sb, Matcher.quoteReplacement(type + " " + m.group(2)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static int closingParen(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unbalanced parenthesis in SQL: " + s);
    }
}
