package com.drasavex.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Gathers the SQL and the values of a statement that is built in parts,
 * and binds the values in the order they were added.
 */
public class PreparedStatementSupport {

    private StringBuffer _sql;
    private Vector _values = new Vector();

    /**
     * Adds a <code>long</code> value.
     * @param value A <code>long</code>.
     */
    public void add(long value) {
        _values.add(Long.valueOf(value));
    }

    /**
     * Adds a <code>String</code> value.
     * @param value A <code>String</code>.
     */
    public void add(String value) {
        _values.add(value);
    }

    /**
     * Sets the SQL to prepare.
     * @param sql A <code>StringBuffer</code>.
     */
    public void setSql(StringBuffer sql) {
        _sql = sql;
    }

    /**
     * Prepares the SQL on the connected <code>db</code> and binds the
     * values added.
     * @param db A connected <code>DBHandle</code>.
     * @return A <code>PreparedStatement</code> ready to run.
     * @throws SQLException
     */
    public PreparedStatement bindValues(DBHandle db) throws SQLException {
        PreparedStatement pst = db.prepareStatement(_sql);
        int size = _values.size();
        for (int i = 0; i < size; i++) {
            pst.setObject(i + 1, _values.get(i));
        }
        return pst;
    }
}
