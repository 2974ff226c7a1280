/*
 * Hands out JDBC connections, either from a DBConnectionPool that each connect overload
 * initializes first or from a supplied DataSource, and offers metadata and close helpers. The
 * three pool overloads are synchronized, so initialization and the following getConnection run as
 * one step per thread. The close helpers check for null and ignore SQLException, so they can run
 * in finally blocks without masking an earlier exception.
 */
package com.dalrerio.common.db;

import com.dalrerio.common.utils.ConfigException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBConnectionFactory {

    public static boolean DEBUG = false;
    private static Log log = LogFactory.getLog(DBConnectionFactory.class);

    public static synchronized Connection connect() throws DBException, ConfigException {
        DBConnectionPool.init();
        return DBConnectionPool.getConnection();
    }

    public static synchronized Connection connect(String configPath, String appName) throws DBException, ConfigException {
        DBConnectionPool.init(configPath, appName);
        return DBConnectionPool.getConnection();
    }

    public static synchronized Connection connect(String appName) throws DBException, ConfigException {
        DBConnectionPool.init(appName);
        return DBConnectionPool.getConnection();
    }

    /**
     * Not synchronized; an SQLException becomes a DBException carrying only its message.
     */
    public static Connection connect(DataSource datasource) throws DBException {

        try {
            return datasource.getConnection();
        } catch (SQLException ex) {
            throw new DBException("Unable to get connection to database: " + ex.getMessage());
        }

    }

    /**
     * Passes null catalog and schema, so only the table name filters; returns the COLUMN_NAME of
     * the first key row, or null when the table has no primary key.
     */
    public static String getPrimaryKeyColumnName(Connection connection, String tableName) throws SQLException {
        ResultSet rs = null;
        try {
            DatabaseMetaData dbm = connection.getMetaData();
            rs = dbm.getPrimaryKeys(null, null, tableName);
            if (!rs.next()) {
                return null;
            } else {
                return rs.getString("COLUMN_NAME");
            }
        } finally {
            close(rs);
        }
    }

    /**
     * Closes in dependency order: result set, then statement, then connection; any argument may be
     * null.
     */
    public static void close(Connection connection, PreparedStatement stm, ResultSet rs) {
        close(rs);
        close(stm);
        close(connection);

    }

    public static void close(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException ex) {
        }
    }

    public static void close(PreparedStatement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException ex) {
        }
    }

    public static void close(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException ex) {
        }
    }

}
