/*
 * A persisted product feature definition. init loads one product_feature row by id, together with
 * an attached promotion if there is one. update and insert write the fields back and then save the
 * attached promotion, linked to this feature's id. The optional group id and order id are held as
 * -1 in memory and stored as SQL NULL, and are converted both ways. Each database method connects
 * and disconnects its handle in a finally block. _type must be set before insert or update,
 * because its getValue() is bound.
 */
package com.drasavex.customer.product;

import com.drasavex.sql.DBHandle;
import com.drasavex.sql.DatabaseEntity;
import com.drasavex.sql.NoDataException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ProductFeature extends DatabaseEntity {

    private String _description;
    /**
     * Stored in the database as an int, where 1 means true.
     */
    private boolean _exclusive;
    private String _name;
    private double _price;
    /**
     * -1 stands for "no group" and maps to SQL NULL.
     */
    private long _productFeatureGroupId;
    private long _productId;
    private Promotion _promotion;
    private FeatureType _type;
    /**
     * -1 stands for "no order" and maps to SQL NULL.
     */
    private int _orderId;

    /**
     * Both constructors set the -1 markers, so a new feature writes NULL for group and order
     * unless they are set.
     */
    public ProductFeature(DBHandle db) {
        super(db);
        _productFeatureGroupId = -1;
        _exclusive = false;
        _orderId = -1;
    }
   
    public ProductFeature(long id, DBHandle db) {
        super(id, db);
        _productFeatureGroupId = -1;
        _exclusive = false;
        _orderId = -1;
    }
   
    // overriding
    public void init() throws SQLException, NoDataException {
        DBHandle db = getDBHandle();
        // promotion is LEFT JOINed on product_feature_id, so a feature without a promotion still
        // returns a row. If several promotions match, only the first row is read.
        StringBuffer sql = new StringBuffer()
            .append("SELECT f.name, f.description, f.base_price, f.product_id, f.product_feature_type_id, ")
            .append("f.product_feature_group_id, f.exclusive, f.order_id, f.status_id, f.creation_date, ")
            .append("f.last_updated, p.promotion_id, p.name promo_name, p.description promo_description, ")
            .append("p.price promo_price, p.start_date, p.end_date, p.status_id promo_status, ")
            .append("p.creation_date promo_creation, p.last_updated promo_updated ")
            .append("FROM product_feature f ")
            .append("LEFT JOIN promotion p ON (f.product_feature_id = p.product_feature_id) ")
            .append("WHERE f.product_feature_id = ?");
        db.connect();
        try {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setLong(1, getId());
            ResultSet rs = pst.executeQuery();
            // When no row is found, NoDataException is thrown and the fields keep their old
            // values.
            if (rs.next()) {
                _name = rs.getString("name");
                _description = rs.getString("description");
                _price = rs.getDouble("base_price");
                _productId = rs.getLong("product_id");
                // FeatureType.evaluate waits while the type list is being reloaded.
                _type = FeatureType.evaluate(rs.getInt("product_feature_type_id"));
                _productFeatureGroupId = rs.getLong("product_feature_group_id");
                // getLong returns 0 for NULL, so wasNull puts back the -1 marker. The same check
                // follows order_id.
                if (rs.wasNull()) {
                    _productFeatureGroupId = -1;
                }
                // Any value other than 1 is read as false.
                _exclusive = rs.getInt("exclusive") == 1;
                _orderId = rs.getInt("order_id");
                if (rs.wasNull()) {
                    _orderId = -1;
                }
                setStatus(rs.getInt("status_id"));
                setCreationDate(rs.getTimestamp("creation_date"));
                setLastUpdated(rs.getTimestamp("last_updated"));
                // promotion stuff
                long promoId = rs.getLong("promotion_id");
                if (!rs.wasNull()) {
                    Promotion p = new Promotion(promoId, db);
                    p.setProductFeatureId(getId());
                    p.setName(rs.getString("promo_name"));
                    p.setDescription(rs.getString("promo_description"));
                    p.setPrice(rs.getDouble("promo_price"));
                    p.setStartDate(rs.getTimestamp("start_date"));
                    p.setEndDate(rs.getTimestamp("end_date"));
                    p.setStatus(rs.getInt("promo_status"));
                    p.setCreationDate(rs.getTimestamp("promo_creation"));
                    p.setLastUpdated(rs.getTimestamp("promo_updated"));
                    _promotion = p;
                } else {
                    // Clears a promotion left from an earlier load when the row now has none.
                    _promotion = null;
                }
            } else {
                throw new NoDataException("No such product feature: id-" + getId());
            }
        } finally {
            db.disconnect();
        }
    }

    // overriding method
    protected void update() throws SQLException {
        DBHandle db = getDBHandle();
        StringBuffer sql = new StringBuffer()
            .append("UPDATE product_feature SET name = ?, description = ?, base_price = ?, ")
            .append("product_id = ?, product_feature_type_id = ?, product_feature_group_id = ?, ")
            .append("exclusive = ?, order_id = ?, status_id = ? ")
            .append("WHERE product_feature_id = ?");
        db.connect();
        try {
            PreparedStatement pst = db.prepareStatement(sql);
            // Parameters bind in column order; the feature id goes last for the WHERE clause.
            pst.setString(1, _name);
            pst.setString(2, _description);
            pst.setDouble(3, _price);
            pst.setLong(4, _productId);
            pst.setInt(5, _type.getValue());
            // Any value of -1 or below is written as NULL, while 0 is written as 0.
            if (_productFeatureGroupId > -1) {
                pst.setLong(6, _productFeatureGroupId);
            } else {
                pst.setNull(6, Types.NUMERIC);
            }
            pst.setInt(7, _exclusive ? 1 : 0);
            if (_orderId > -1) {
                pst.setInt(8, _orderId);
            } else {
                pst.setNull(8, Types.NUMERIC);
            }
            pst.setInt(9, getStatus());
            pst.setLong(10, getId()); // where clause
            pst.executeUpdate();
            // The promotion is re-linked to this id before its save, so it points at this feature.
            if (_promotion != null) {
                _promotion.setProductFeatureId(getId());
                _promotion.save();
            }
        } finally {
            db.disconnect();
        }
    }

    // overriding method
    protected void insert() throws SQLException {
        DBHandle db = getDBHandle();
        // creation_date comes from the database's now(); last_updated is not set by this insert.
        StringBuffer sql = new StringBuffer()
            .append("INSERT INTO product_feature ")
            .append("(name, description, base_price, product_id, product_feature_type_id, product_feature_group_id, ")
            .append("exclusive, order_id, status_id, creation_date) ")
            .append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, now())");
        db.connect();
        try {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setString(1, _name);
            pst.setString(2, _description);
            pst.setDouble(3, _price);
            pst.setLong(4, _productId);
            pst.setInt(5, _type.getValue());
            if (_productFeatureGroupId > -1) {
                pst.setLong(6, _productFeatureGroupId);
            } else {
                pst.setNull(6, Types.NUMERIC);
            }
            pst.setInt(7, _exclusive ? 1 : 0);
            if (_orderId > -1) {
                pst.setInt(8, _orderId);
            } else {
                pst.setNull(8, Types.NUMERIC);
            }
            pst.setInt(9, getStatus());
            pst.executeUpdate();
            // The generated id is read right after the insert. This must happen before the
            // promotion is saved, so the promotion gets the new id rather than the old one.
            setId(db.getLastId(null));
            if (_promotion != null) {
                _promotion.setProductFeatureId(getId());
                _promotion.save();
            }
        } finally {
            db.disconnect();
        }
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

    public void setExclusive(boolean flag) {
        _exclusive = flag;
    }

    public boolean isExclusive() {
        return _exclusive;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setPrice(double price) {
        _price = price;
    }

    public double getPrice() {
        return _price;
    }

    public void setProductId(long productId) {
        _productId = productId;
    }

    public long getProductId() {
        return _productId;
    }

    public void setPromotion(Promotion promo) {
        _promotion = promo;
    }

    public Promotion getPromotion() {
        return _promotion;
    }

    public void setFeatureType(FeatureType type) {
        _type = type;
    }

    public FeatureType getFeatureType() {
        return _type;
    }

    public void setOrderId(int id) {
        _orderId = id;
    }

    public int getOrderId() {
        return _orderId;
    }

    public void setProductFeatureGroupId(long productFeatureGroupId) {
        _productFeatureGroupId = productFeatureGroupId;
    }

    public long getProductFeatureGroupId() {
        return _productFeatureGroupId;
    }
}
