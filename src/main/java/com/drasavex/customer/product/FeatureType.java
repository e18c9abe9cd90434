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
import java.util.Vector;

/**
 * Feature types read from product_feature_type into one static list, shared by every lookup.
 */
public class FeatureType extends DatabaseConstant {

    private static Vector _types;
    private static boolean _loading = false;

    // load the base data
    static {
        // Runs once, at class initialization; a load failure throws from here, so the class fails
        // to initialize.
        loadData();
    }
   
    // each new type adds itself to the list of types
    public FeatureType(int id, String name) {
        // Every instance built anywhere joins the shared list, which is how loadData fills it.
        super(id, name);
        // add to the list
        if (_types == null) {
            _types = new Vector();
        }
        _types.add(this);
    }
    
    // get the feature type based on its id
    public static FeatureType evaluate(int id) {
        // Waits while a reload is clearing and refilling the list, checking every 500 ms;
        // interrupts are ignored and the wait goes on.
        while (_loading) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {}
        }
        return (FeatureType)Constant.evaluate(id, _types);
    }
    
    // get the feature type based on its name
    public static FeatureType evaluate(String name) {
        while (_loading) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {}
        }
        return (FeatureType)Constant.evaluate(name, _types);
    }
    
    // loads the base data when first used
    protected synchronized static void loadData() {
        DBHandle db = null;
        try {
            db = DBHandleFactory.getDBHandle((DBConfig)StaticProperties.getProperty("customer.db.config"));
            db.connect();
            PreparedStatement pst = db.prepareStatement("SELECT product_feature_type_id, name FROM product_feature_type");
            ResultSet rs = pst.executeQuery();
            // Set only after the query has succeeded, so lookups keep using the old list until it
            // is cleared below.
            _loading = true;
            if (_types != null) {
                _types.clear();
            }
            while (rs.next()) {
                // since it automatically adds itself to the types
                // we just have to instantiate it
                new FeatureType(rs.getInt("product_feature_type_id"), rs.getString("name"));
            }
        } catch (SQLException sqle) {
            throw new RuntimeException("Could not load FeatureType", sqle);
        } finally {
            if (db != null) {
                try { db.disconnect(); } catch (SQLException sqle) {}
            }
            // Cleared in finally so a failed load can't leave evaluate waiting forever.
            _loading = false;
        }
    }

    public static DatabaseConstant getInstance() {
        // The first type loaded, or null when the table had no rows.
        if (_types.size() > 0) {
            return (DatabaseConstant)_types.get(0);
        } else {
            return null;
        }
    }
    
    // get the list of all FeatureType
    public Vector getTypes() {
        // Returns the shared list itself, so changes to it affect every lookup.
        return _types;
    }
}
