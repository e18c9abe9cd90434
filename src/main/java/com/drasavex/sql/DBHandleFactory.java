package com.drasavex.sql;

/**
 * Hands out <code>DBHandles</code>.
 */
public class DBHandleFactory {

    /**
     * Gets a <code>DBHandle</code> for the database of the
     * <code>config</code>.
     * @param config A <code>DBConfig</code>.
     * @return A new <code>DBHandle</code>, not yet connected.
     */
    public static DBHandle getDBHandle(DBConfig config) {
        return new DBHandle(config);
    }
}
