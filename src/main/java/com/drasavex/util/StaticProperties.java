package com.drasavex.util;

import com.drasavex.sql.DBConfig;
import com.drasavex.sql.DBHandle;
import com.drasavex.sql.DBHandleFactory;

import java.util.Hashtable;

/**
 * The settings that a caller hands in, such as <code>customer.db.config</code>,
 * the <code>DBConfig</code> of the customer database.
 */
public class StaticProperties {

    private static Hashtable _properties = new Hashtable();

    /**
     * Sets the property <code>name</code>.
     * @param name A <code>String</code>.
     * @param value An <code>Object</code>.
     */
    public static void setProperty(String name, Object value) {
        _properties.put(name, value);
    }

    /**
     * Gets the property <code>name</code>.
     * @param name A <code>String</code>.
     * @return The <code>Object</code> or null if not set.
     */
    public static Object getProperty(String name) {
        return _properties.get(name);
    }

    /**
     * Gets a <code>DBHandle</code> for the <code>DBConfig</code> that the
     * property <code>name</code> holds.
     * @param name A <code>String</code>.
     * @return A new <code>DBHandle</code>.
     */
    public DBHandle getDBHandle(String name) {
        return DBHandleFactory.getDBHandle((DBConfig)getProperty(name));
    }
}
