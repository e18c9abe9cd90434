package com.drasavex.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A handle on one database connection. Calls to <code>connect()</code>
 * and <code>disconnect()</code> nest: entities that load or save other
 * entities between their own <code>connect()</code> and
 * <code>disconnect()</code> share the one open connection, which is
 * closed when the outermost <code>disconnect()</code> runs.
 */
public class DBHandle {

    private DBConfig _config;
    private Connection _connection;
    private int _depth = 0;

    /**
     * Constructor that takes a <code>DBConfig</code>.
     * @param config A <code>DBConfig</code>.
     * @see DBHandleFactory#getDBHandle(DBConfig)
     */
    public DBHandle(DBConfig config) {
        _config = config;
    }

    /**
     * Opens the connection, or joins the one already open.
     * @throws SQLException If unable to connect.
     */
    public void connect() throws SQLException {
        if (_depth == 0) {
            _connection = DriverManager.getConnection(_config.getUrl(),
                _config.getUser(), _config.getPassword());
        }
        _depth++;
    }

    /**
     * Leaves the connection, closing it when this is the outermost call.
     * @throws SQLException If unable to close.
     */
    public void disconnect() throws SQLException {
        if (_depth > 0 && --_depth == 0) {
            Connection con = _connection;
            _connection = null;
            con.close();
        }
    }

    /**
     * Prepares the <code>sql</code> on the open connection.
     * @param sql A <code>String</code>.
     * @return A <code>PreparedStatement</code>.
     * @throws SQLException
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return _connection.prepareStatement(sql);
    }

    /**
     * Prepares the <code>sql</code> on the open connection.
     * @param sql A <code>StringBuffer</code>.
     * @return A <code>PreparedStatement</code>.
     * @throws SQLException
     */
    public PreparedStatement prepareStatement(StringBuffer sql) throws SQLException {
        return prepareStatement(sql.toString());
    }

    /**
     * Gets the id of the last row inserted on this connection.
     * @param name Not used: the database keeps one last id a connection.
     * @return A <code>long</code> id.
     * @throws SQLException
     */
    public long getLastId(String name) throws SQLException {
        ResultSet rs = prepareStatement("SELECT LAST_INSERT_ID()").executeQuery();
        rs.next();
        return rs.getLong(1);
    }
}
