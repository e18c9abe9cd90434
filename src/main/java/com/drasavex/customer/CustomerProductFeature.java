/*
 * A ProductFeature that also carries per-customer values: the customer id, the feature definition
 * id, start and end dates, and a rate type. CustomerProduct.loadFeatures fills these fields one by
 * one from its query. getFormattedPrice formats the inherited price with the rate type when one is
 * set.
 */
package com.drasavex.customer;

import com.drasavex.customer.product.ProductFeature;
import com.drasavex.customer.product.Promotion;
import com.drasavex.customer.product.RateType;
import com.drasavex.sql.DBHandle;

import java.util.Date;

public class CustomerProductFeature extends ProductFeature {

    private long _customerId;
    /**
     * Keeps product_feature_id separate, because loadFeatures sets the entity id to the customer
     * feature row id.
     */
    private long _productFeatureId;
    private Date _end;
    private RateType _rateType;
    private Date _start;

    public CustomerProductFeature(DBHandle db) {
        super(db);
    }

    public CustomerProductFeature(long id, DBHandle db) {
        super(id, db);
    }

    public void setCustomerId(long id) {
        _customerId = id;
    }

    public long getCustomerId() {
        return _customerId;
    }

    public void setProductFeatureId(long id) {
        _productFeatureId = id;
    }

    public long getProductFeatureId() {
        return _productFeatureId;
    }

    public void setEnd(Date dt) {
        _end = dt;
    }

    public Date getEnd() {
        return _end;
    }

    /**
     * Stores the promotion in the parent's field; this class adds no state of its own for it.
     */
    public void setPromotion(Promotion p) {
        super.setPromotion(p);
    }

    public Promotion getPromotion() {
        return super.getPromotion();
    }

    public void setRateType(RateType type) {
        _rateType = type;
    }

    public RateType getRateType() {
        return _rateType;
    }

    public void setStart(Date dt) {
        _start = dt;
    }

    public Date getStart() {
        return _start;
    }

    /**
     * With no rate type the raw double is printed, for example 9.5 becomes "9.5". Otherwise
     * RateType.format applies that type's pattern.
     */
    public String getFormattedPrice() {
        if (_rateType != null) {
            return _rateType.format(getPrice());
        } else {
            return String.valueOf(getPrice());
        }
    }
}
