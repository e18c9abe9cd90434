/*
 * A lookup table of rate types, loaded from the rate_type table when the class initializes. Every
 * constructed RateType appends itself to the static _types list, so loadData only needs to
 * instantiate one per row. The evaluate methods wait while a load is running, then look a type up
 * by id or by name through Constant.evaluate. Each type may carry a DecimalFormat pattern that
 * format applies to prices.
 */
package com.drasavex.customer.product;

import com.drasavex.sql.DBConfig;
import com.drasavex.sql.DBHandle;
import com.drasavex.sql.DBHandleFactory;
import com.drasavex.util.Constant;
import com.drasavex.util.DatabaseConstant;
import com.drasavex.util.StaticProperties;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Vector;

public class RateType extends DatabaseConstant {
   
    private static Vector _types;
    /**
     * Null when the row's format column is null; format then falls back to toString.
     */
    private DecimalFormat _format;
    private static boolean _loading = false;

    // load the base data
    static {
        // Runs once when the class loads. A SQLException is rethrown as RuntimeException, which
        // makes class initialization fail.
        loadData();
    }
   
    public RateType(int id, String name, String priceFormat) {
        super(id, name);
        if (priceFormat != null) {
            _format = new DecimalFormat(priceFormat);
        }
        // add to the list
        if (_types == null) {
            _types = new Vector();
        }
        // Any RateType built outside loadData also joins this shared list.
        _types.add(this);
    }

    // get the rate type based on its id
    public static RateType evaluate(int id) {
        // Polls every 500 ms while loadData rebuilds the list. An interrupt is ignored and polling
        // continues.
        while (_loading) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {}
        }
        return (RateType)Constant.evaluate(id, _types);
    }

    // get the rate type based on its name
    public static RateType evaluate(String name) {
        while (_loading) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {}
        }
        return (RateType)Constant.evaluate(name, _types);
    }

    // loads the base data when first used
    protected synchronized static void loadData() {
        DBHandle db = null;
        try {
            db = DBHandleFactory.getDBHandle((DBConfig)StaticProperties.getProperty("customer.db.config"));
            db.connect();
            PreparedStatement pst = db.prepareStatement("SELECT rate_type_id, name, format FROM rate_type");
            ResultSet rs = pst.executeQuery();
            // Set only after the query succeeds and before the list is cleared, so lookups wait
            // during the rebuild. The finally block always resets it.
            _loading = true;
            if (_types != null) {
                _types.clear();
            }
            while (rs.next()) {
                // each new type adds itself to the list
                new RateType(rs.getInt("rate_type_id"), rs.getString("name"), rs.getString("format"));
            }
        } catch (SQLException sqle) {
            throw new RuntimeException("Could not load RateType", sqle);
        } finally {
            if (db != null) {
                try { db.disconnect(); } catch (SQLException sqle) {}
            }
            _loading = false;
        }
    }

    /**
     * Returns the first loaded type, or null when the table was empty.
     */
    public static DatabaseConstant getInstance() {
        if (_types.size() > 0) {
            return (DatabaseConstant)_types.get(0);
        } else {
            return null;
        }
    }
    
    // get the list of all RateType
    public Vector getTypes() {
        return _types;
    }

    /**
     * For example, pattern "$#,##0.00" turns 12.5 into "$12.50". A null argument returns null.
     */
    public String format(Object obj) {
        if (obj == null) {
            return null;
        }
        if (_format != null) {
            return _format.format(obj);
        } else {
            return obj.toString();
        }
    }
}
