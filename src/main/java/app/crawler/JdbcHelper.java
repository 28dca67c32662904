/*
 * Runs parameterized SQL for the task queue over plain JDBC, taking a new connection for each call
 * from the "jdbc-0.*" settings. executeUpdate and queryCount open and close their own connection
 * and turn an unreachable database into an SQLException. execute and queryList use a connection
 * that the caller owns and leave it open. Every statement goes through prepare, which binds the
 * parameters in order and changes java.util.Date values into Timestamp.
 */
package app.crawler;

import com.evsaro.common.jdo.model.QueueTaskTable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Plain JDBC for the table queue. The connection settings are "jdbc-0.url", "jdbc-0.username"
 * and "jdbc-0.password".
 */
public final class JdbcHelper {

    private JdbcHelper() {
    }

    /** A new connection, or null when the database cannot be reached. */
    public static Connection openConnection(Map<String, String> props) {
        // DriverManager finds the driver from the URL. A failure is logged with the URL only, not
        // the credentials, and then swallowed, so callers must check for null.
        try {
            return DriverManager.getConnection(props.get("jdbc-0.url"), props.get("jdbc-0.username"),
                    props.get("jdbc-0.password"));
        } catch (SQLException e) {
            ErrorLogger.logError("Connect '" + props.get("jdbc-0.url") + "' failure.", e);
            return null;
        }
    }

    /**
     * Accepts null so it can run in a finally block even after openConnection failed; an error on
     * close is only logged.
     */
    public static void closeConnection(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            ErrorLogger.logError(e);
        }
    }

    public static int executeUpdate(Map<String, String> props, String sql, List<Object> parameters)
            throws SQLException {
        Connection connection = openConnection(props);
        // openConnection gives null instead of throwing, so this turns that case into an
        // SQLException for the caller.
        if (connection == null) {
            throw new SQLException("No connection to " + props.get("jdbc-0.url"));
        }
        try {
            return execute(connection, sql, parameters);
        } finally {
            // The connection belongs to this call alone, so it is closed whether the update
            // succeeds or throws.
            closeConnection(connection);
        }
    }

    /**
     * The caller owns the connection and only the statement is closed here, so several calls can
     * share one connection.
     */
    public static int execute(Connection connection, String sql, List<Object> parameters) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, parameters)) {
            return statement.executeUpdate();
        }
    }

    /** The number of rows the select gives. */
    public static int queryCount(Map<String, String> props, String select, List<Object> parameters)
            throws SQLException {
        Connection connection = openConnection(props);
        if (connection == null) {
            throw new SQLException("No connection to " + props.get("jdbc-0.url"));
        }
        // Wraps the select as a derived table named t, so the count is the number of rows it
        // gives; the parameters bind to the placeholders inside it unchanged.
        try (PreparedStatement statement = prepare(connection, "select count(*) from (" + select + ") t",
                parameters); ResultSet rs = statement.executeQuery()) {
            // count(*) gives one row; the 0 covers only a result with no row.
            return rs.next() ? rs.getInt(1) : 0;
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * The queue rows the select gives, each queue_task decoded to an instance of taskType.
     */
    public static List<QueueTaskTable> queryList(Connection connection, Class<?> taskType, String select,
            List<Object> parameters) throws SQLException {
        // Gives an empty list, not null, when nothing matches.
        List<QueueTaskTable> rows = new ArrayList<QueueTaskTable>();
        try (PreparedStatement statement = prepare(connection, select, parameters);
                ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                QueueTaskTable row = new QueueTaskTable();
                row.setId(rs.getLong("id"));
                row.setCreateDate(rs.getTimestamp("create_date"));
                row.setProject(rs.getString("project"));
                row.setQueueName(rs.getString("queue_name"));
                row.setQueueKey(rs.getString("queue_key"));
                // taskType.cast throws ClassCastException when the decoded object is not of that
                // class.
                row.setQueueTask((QueueTask) taskType.cast(BitSetCodec.decode(rs.getBytes("queue_task"))));
                rows.add(row);
            }
        }
        return rows;
    }

    private static PreparedStatement prepare(Connection connection, String sql, List<Object> parameters)
            throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // Binding is by position: list index 0 goes to placeholder 1, so the list order must match
        // the order of the ? marks. The list must not be null.
        for (int i = 0; i < parameters.size(); i++) {
            Object value = parameters.get(i);
            // setObject has no standard mapping for a plain java.util.Date, so it is sent as a
            // Timestamp with the same milliseconds, which keeps the time of day.
            if (value instanceof Date) {
                value = new Timestamp(((Date) value).getTime());
            }
            statement.setObject(i + 1, value);
        }
        return statement;
    }
}
