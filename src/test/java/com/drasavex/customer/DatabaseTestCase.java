package com.drasavex.customer;

import com.drasavex.sql.DBConfig;
import com.drasavex.sql.DBHandle;
import com.drasavex.sql.DBHandleFactory;
import com.drasavex.util.StaticProperties;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import org.junit.BeforeClass;

/**
 * Hands the library the database of scripts/db.sh, or the one that the
 * system property customer.db.url names, before any lookup type loads.
 */
public abstract class DatabaseTestCase {

    protected static DBHandle _db;
    /**
     * Seeded from the clock so runs don't reuse numbers: 1700000012345 ms % 100000000 = 12345,
     * times 100 = 1234500.
     */
    private static long _unique = System.currentTimeMillis() % 100000000L * 100;
    /**
     * Truncated to whole seconds, e.g. 1700000012345 to 1700000012000, so dates equal themselves
     * after a database round trip.
     */
    private static long _now = System.currentTimeMillis() / 1000 * 1000;

    @BeforeClass
    public static void setUpDatabase() {
        DBConfig config = new DBConfig(System.getProperty("customer.db.url",
            "jdbc:mariadb://127.0.0.1:3307/customer"), "customer", "customer");
        // Must be set before any lookup type is first used, as the class comment requires.
        StaticProperties.setProperty("customer.db.config", config);
        _db = DBHandleFactory.getDBHandle(config);
    }

    // a number no other test or run has used, for customer ids and identifiers
    protected static long unique() {
        return ++_unique;
    }

    // a date in whole seconds, as the database keeps it, days from the start
    protected static Date days(int days) {
        // The long constant keeps this in long arithmetic: 365 days is 31,536,000,000 ms, beyond
        // the int range.
        return new Date(_now + days * 86400000L);
    }

    // inserts a row that the library cannot write, returning its id
    protected static long insert(String sql, Object... values) throws SQLException {
        _db.connect();
        try {
            PreparedStatement pst = _db.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters count from 1.
                pst.setObject(i + 1, values[i]);
            }
            pst.executeUpdate();
            return _db.getLastId(null);
        } finally {
            // Runs even when the statement fails, so the handle is left disconnected.
            _db.disconnect();
        }
    }
}
