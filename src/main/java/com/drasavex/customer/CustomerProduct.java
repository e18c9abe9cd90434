/*
 * Represents one customer's copy of a product. loadFeatures reads that customer's feature rows for
 * this product, joins each one to its feature definition and to any promotion, and stores them in
 * _features as CustomerProductFeature objects. getMonthlyCharge, getFormattedMonthlyCharge and
 * getContractExpiration then walk that list. The query binds both the customer id and the product
 * id from getId(), so both must be set before loadFeatures is called. While _features is null, the
 * total is 0 and the expiration is null.
 */
package com.drasavex.customer;

import com.drasavex.customer.product.FeatureType;
import com.drasavex.customer.product.Product;
import com.drasavex.customer.product.Promotion;
import com.drasavex.customer.product.RateType;
import com.drasavex.sql.DBHandle;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

public class CustomerProduct extends Product {

    /**
     * Shared pattern for the monthly total, for example 1234.5 becomes "$1,234.50".
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("$#,##0.00");

    /**
     * Both constructors overwrite this -1 with the id they are given.
     */
    private long _customerId = -1;

    /**
     * No product id is set here, but loadFeatures binds getId(), so an id must be in place before
     * features are loaded.
     */
    public CustomerProduct(long customerId, DBHandle db) {
        super(db);
        _customerId = customerId;
    }

    public CustomerProduct(long id, long customerId, DBHandle db) {
        super(id, db);
        _customerId = customerId;
    }

    // override to customer specific details
    public void loadFeatures() throws SQLException {
        DBHandle db = getDBHandle();
        // product_feature and customer_product_feature are joined by the WHERE condition.
        // promotion is LEFT JOINed so that features with no promotion still return a row, with
        // null promo columns. Rows are ordered by feature group, then order_id.
        StringBuffer sql = new StringBuffer()
            .append("SELECT cf.customer_product_feature_id, cf.product_feature_id, pf.name feature_name, ")
            .append("pf.description feature_desc, pf.product_feature_type_id, cf.amount, cf.start_date, cf.end_date, ")
            .append("cf.rate_type_id, cf.status_id, cf.creation_date, cf.last_updated, cf.promotion_id, ")
            // promotion outer join
            .append("p.name promo_name, p.description promo_desc, p.price promo_price, p.start_date promo_start_date, ")
            .append("p.end_date promo_end_date, p.status_id promo_status, p.creation_date promo_creation, ")
            .append("p.last_updated promo_updated ")
            .append("FROM product_feature pf, customer_product_feature cf ")
            .append("LEFT JOIN promotion p ON (cf.promotion_id = p.promotion_id) ")
            .append("WHERE cf.customer_id = ? AND pf.product_id = ? ")
            .append("AND cf.product_feature_id = pf.product_feature_id ")
            .append("ORDER BY product_feature_group_id, order_id");
        // The handle is connected before preparing, and the finally block disconnects it even when
        // the query or a row read throws.
        db.connect();
        try {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setLong(1, _customerId);
            pst.setLong(2, getId());
            ResultSet rs = pst.executeQuery();
            // A fresh list is made on each call, so reloading does not duplicate features. If a
            // row fails partway, the list keeps only the rows read so far.
            _features = new Vector();
            while (rs.next()) {
                // The constructor receives product_feature_id, then setId is called with the
                // customer row id, and the definition id is kept separately in productFeatureId.
                CustomerProductFeature f = new CustomerProductFeature(rs.getLong("product_feature_id"), db);
                f.setId(rs.getLong("customer_product_feature_id"));
                f.setProductFeatureId(rs.getLong("product_feature_id"));
                f.setProductId(getId());
                f.setName(rs.getString("feature_name"));
                f.setDescription(rs.getString("feature_desc"));
                f.setFeatureType(FeatureType.evaluate(rs.getInt("product_feature_type_id")));
                // The price is the customer's own amount, not the definition's base price.
                f.setPrice(rs.getDouble("amount"));
                f.setStart(rs.getTimestamp("start_date"));
                f.setEnd(rs.getTimestamp("end_date"));
                f.setRateType(RateType.evaluate(rs.getInt("rate_type_id")));
                f.setStatus(rs.getInt("status_id"));
                f.setCreationDate(rs.getTimestamp("creation_date"));
                f.setLastUpdated(rs.getTimestamp("last_updated"));
                // getLong returns 0 for SQL NULL, so wasNull is what tells "no promotion" apart
                // from a real id.
                long promoId = rs.getLong("promotion_id");
                if (!rs.wasNull()) {
                    Promotion p = new Promotion(promoId, db);
                    // The promotion is linked to the feature definition id, not to the customer
                    // feature row.
                    p.setProductFeatureId(f.getProductFeatureId());
                    p.setName(rs.getString("promo_name"));
                    p.setDescription(rs.getString("promo_desc"));
                    p.setPrice(rs.getDouble("promo_price"));
                    p.setStartDate(rs.getTimestamp("promo_start_date"));
                    p.setEndDate(rs.getTimestamp("promo_end_date"));
                    p.setStatus(rs.getInt("promo_status"));
                    p.setCreationDate(rs.getTimestamp("promo_creation"));
                    p.setLastUpdated(rs.getTimestamp("promo_updated"));
                    f.setPromotion(p);
                }
                _features.add(f);
            }
        } finally {
            db.disconnect();
        }
    }

    public void setCustomerId(long customerId) {
        _customerId = customerId;
    }

    public long getCustomerId() {
        return _customerId;
    }

    // get total monthly charge
    public double getMonthlyCharge() {
        // Adds every feature's price, whatever its status or rate type. For example, 10.00 and
        // 5.50 give 15.50.
        int size = _features == null ? 0 : _features.size();
        double ret = 0;
        for (int i = 0; i < size; i++) {
            CustomerProductFeature f = (CustomerProductFeature)_features.get(i);
            ret += f.getPrice();
        }
        return ret;
    }

    // get total monthly charge formatted
    public String getFormattedMonthlyCharge() {
        // For example, a total of 15.5 is returned as "$15.50".
        return PRICE_FORMAT.format(getMonthlyCharge());
    }

    // get the nearest expiration if there is one
    public Date getContractExpiration() {
        // Keeps the earliest non-null end date and skips features with no end. Ends in March and
        // January give January. Returns null when no feature has an end date.
        Date ret = null;
        int size = _features == null ? 0 : _features.size();
        for (int i = 0; i < size; i++) {
            Date dt = ((CustomerProductFeature)_features.get(i)).getEnd();
            if (dt != null && (ret == null || dt.before(ret))) {
                ret = dt;
            }
        }
        return ret;
    }
}
