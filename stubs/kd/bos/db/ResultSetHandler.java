// Stand-in for the platform class kd.bos.db.ResultSetHandler: turns the JDBC result of DB.query into the caller's value.
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

    T handle(ResultSet resultSet) throws Exception;
}
