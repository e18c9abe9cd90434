package com.drasavex.customer.product.subscription;

import com.drasavex.customer.product.Product;
import com.drasavex.sql.DBHandle;
import com.drasavex.sql.NoDataException;
import com.drasavex.sql.PreparedStatementSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A subscription product made up of <code>SubscriptionFeatures</code>.
 */
public class Subscription extends Product
{

    /**
     * Set from subscription_type_id on load or by setType. Insert and update both read its value,
     * so it must be set before either runs.
     */
    private SubscriptionType _type;
    /**
     * Holds SubscriptionFeature objects in load or add order. saveFeatures writes every entry, so
     * features added here are persisted with this subscription on its next save.
     */
    private Vector _features = new Vector();
    /**
     * Stored as 1 or 0 in is_calculated.
     */
    private boolean _isCalculated = false;

    /**
     * Constructor that takes a <code>DBHandle</code>.
     * @param db A <code>DBHandle</code>.
     */
    public Subscription(DBHandle db)
    {
        super(db);
    }

    /**
     * Constructor that takes an <code>id</code> and a <code>DBHandle</code>.
     * @param id A <code>long</code>.
     * @param db A <code>DBHandle</code>.
     */
    public Subscription(long id, DBHandle db)
    {
        super(id, db);
    }

    /**
     * Constructor that takes a <code>reference string</code> and a
     * <code>DBHandle</code>.
     * @param id A <code>String</code> reference string.
     * @param db A <code>DBHandle</code>.
     * @see #setReferenceString(String)
     */
    public Subscription(String id, DBHandle db) 
    {
        super(db);
        // No id is set, so init looks this subscription up by reference string.
        setReferenceString(id);
    }

    /**
     * Initializes the object with the information in the database.
     * @throws SQLException
     * @throws NoDataException
     */
    public void init() throws SQLException, NoDataException
    {
        DBHandle db = getDBHandle();
        // The subscription row is shaped for the shared product loader. Columns the table lacks
        // are selected as literal nulls, zeros and ones under product column names, and its own
        // columns are aliased, e.g. price as regular_price. A column the loader reads has to be
        // present in this list.
        StringBuffer sql = new StringBuffer()
            .append("SELECT subscription_id, subscription_type_id, universal_identifier reference_string, ")
            .append("name, name label, price regular_price, null sale_price, ")
            .append("null volume_pricing_config, 1 pricing_type_id, null search_keywords, ")
            .append("0 apply_category_discount, 0 apply_state_tax, 0 apply_country_tax, ")
            .append("null inventory_count, null max_quantity, null thumbnail_image_url, ")
            .append("null standard_image_url, null enlarged_image_url, description short_description, ")
            .append("null long_description, 1 delivery_type_id, 0 allow_store_pickup, ")
            .append("0 free_shipping, is_calculated, status_id status, creation_date, last_updated ")
            .append("FROM subscription WHERE ");
        PreparedStatementSupport supp = new PreparedStatementSupport();
        // An id above -1 takes precedence. The reference string is used only when no id is set.
        if (getId() > -1)
        { // find by id
            sql.append("subscription_id = ?");
            supp.add(getId());
        }
        else if (getReferenceString() != null)
        { // find by universal identifier
            sql.append("universal_identifier = ?");
            supp.add(getReferenceString());
        }
        else
        {
            throw new NoDataException("Both subscription id and universal " +
                "identifier are null");
        }
        supp.setSql(sql);

        // The connection is released in finally, even when no row is found.
        db.connect();
        try
        {
            PreparedStatement pst = supp.bindValues(db);
            ResultSet rs = pst.executeQuery();
            if (!rs.next())
                throw new NoDataException("No such subscription: id-" + getId() +
                    ", universal identifier-" + getReferenceString());
            // Taking the id from the row means a lookup by reference string leaves this object
            // with its database id, which loadFeatures binds.
            setId(rs.getLong("subscription_id"));
            loadFromResultSet(rs);
        }
        finally
        {
            db.disconnect();
        }
        // Runs after disconnect, and loadFeatures opens and closes its own connection.
        loadFeatures();
    }

    /**
     * @see com.drasavex.customer.product.Product#loadFromResultSet(java.sql.ResultSet)
     */
    public void loadFromResultSet(ResultSet rs) throws SQLException
    {
        // Fills the common product fields from the aliased and literal columns selected in init.
        super.loadFromResultSet(rs);
        _type = SubscriptionType.evaluate(rs.getInt("subscription_type_id"));
        // Only a stored 1 makes this subscription calculated. Any other value reads as false.
        _isCalculated = rs.getInt("is_calculated") == 1;
    }

    /**
     * Updates this subscription in the database and saves its features.
     * @throws SQLException
     */
    protected void update() throws SQLException
    {
        DBHandle db = getDBHandle();
        // Parameter indexes below must follow the placeholder order in this statement. The
        // reference string and creation date are not changed by an update.
        StringBuffer sql = new StringBuffer()
            .append("UPDATE subscription SET subscription_type_id = ?, name = ?, ")
            .append("description = ?, price = ?, is_calculated = ?, status_id = ? ")
            .append("WHERE subscription_id = ?");
        db.connect();
        try
        {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setInt(1, _type.getValue());
            pst.setString(2, getName());
            pst.setString(3, getDescription());
            pst.setFloat(4, getRegularPrice());
            pst.setInt(5, _isCalculated ? 1 : 0);
            pst.setInt(6, getStatus());
            pst.setLong(7, getId());
            pst.executeUpdate();
        }
        finally
        {
            db.disconnect();
        }
        // Features are saved after the row, with this subscription's id copied into each.
        saveFeatures();
    }

    /**
     * Inserts this subscription into the database and saves its features.
     * @throws SQLException
     */
    protected void insert() throws SQLException
    {
        DBHandle db = getDBHandle();
        // creation_date is filled by the database with now().
        StringBuffer sql = new StringBuffer()
            .append("INSERT INTO subscription ")
            .append("(universal_identifier, subscription_type_id, name, description, ")
            .append("price, is_calculated, status_id, creation_date) ")
            .append("VALUES (?, ?, ?, ?, ?, ?, ?, now())");
        db.connect();
        try
        {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setString(1, getReferenceString());
            pst.setInt(2, _type.getValue());
            pst.setString(3, getName());
            pst.setString(4, getDescription());
            pst.setFloat(5, getRegularPrice());
            pst.setInt(6, _isCalculated ? 1 : 0);
            pst.setInt(7, getStatus());
            pst.executeUpdate();
            // The generated id is read on the same handle before disconnecting. It must be set
            // before saveFeatures so new features are written against this row.
            setId(db.getLastId(null));
        }
        finally
        {
            db.disconnect();
        }
        saveFeatures();
    }

    /**
     * Loads the <code>SubscriptionFeatures</code> for this
     * <code>Subscription</code>.  The options will also be loaded.
     * Features are obtained in a flat query and then instantiated
     * as objects.
     */
    public void loadFeatures() throws SQLException, NoDataException
    {
        DBHandle db = getDBHandle();
        // This query returns one row per option. The LEFT JOIN gives a single row with null option
        // columns for a feature that has none. Sorting by feature id keeps each feature's rows
        // together, which the grouping loop relies on, and options follow order_id within a
        // feature.
        StringBuffer sql = new StringBuffer()
            .append("SELECT f.subscription_feature_id, f.universal_identifier f_reference_string, ")
            .append("f.display_text f_display_text, f.description f_description, ")
            .append("f.price f_price, f.show_price f_show_price, ")
            .append("f.linked_subscription_feature_id f_linked_subscription_feature_id, ")
            .append("f.feature_subscription_id f_feature_subscription_id, f.status_id f_status_id, ")
            .append("f.creation_date f_creation_date, f.last_updated f_last_updated, ")
            .append("o.subscription_feature_option_id, o.universal_identifier o_reference_string, ")
            .append("o.display_text o_display_text, o.description o_description, ")
            .append("o.unit_price o_unit_price, o.num_units o_num_units, o.order_id o_order_id, ")
            .append("o.status_id o_status_id, o.creation_date o_creation_date, o.last_updated o_last_updated ")
            .append("FROM subscription_feature f LEFT JOIN subscription_feature_option o ")
            .append("ON (f.subscription_feature_id = o.subscription_feature_id) ")
            .append("WHERE f.subscription_id = ? ")
            .append("ORDER BY f.subscription_feature_id, o.order_id");
        db.connect();
        try
        {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setLong(1, getId());
            ResultSet rs = pst.executeQuery();
            // Cleared first so a reload replaces the list rather than appending to it. With no
            // rows it stays empty.
            _features.clear();
            SubscriptionFeature lastFeature = null;
            long id = -1;
            while (rs.next())
            {
                id = rs.getLong("subscription_feature_id");
                // A new feature id starts a new object, and the finished previous feature is added
                // to the list first.
                if (lastFeature == null || lastFeature.getId() != id)
                {
                    if (lastFeature != null)
                        _features.add(lastFeature);
                    lastFeature = new SubscriptionFeature(id, db);
                    lastFeature.loadFromResultSet(rs);
                }
                // getLong returns 0 for NULL, so wasNull is what separates a feature without
                // options from an option row.
                long optionId = rs.getLong("subscription_feature_option_id");
                if (!rs.wasNull())
                {
                    SubscriptionFeatureOption o = new SubscriptionFeatureOption(optionId, db);
                    o.setFeatureId(lastFeature.getId());
                    o.loadFromResultSet(rs);
                    lastFeature.addOption(o);
                }
            }
            // The last feature is never followed by an id change, so it is added here.
            if (lastFeature != null)
                _features.add(lastFeature);
            // Feature subscriptions are loaded only after the whole result set is read. Each one
            // runs init on another Subscription, which in turn loads that subscription's features.
            int size = _features.size();
            for (int i = 0; i < size; i++)
            {
                SubscriptionFeature f = (SubscriptionFeature)_features.get(i);
                if (f.hasFeatureSubscription())
                    f.loadSubscription();
            }
        }
        finally
        {
            db.disconnect();
        }
    }

    /**
     * Saves all of the applicable <code>SubscriptionFeatures</code>.
     * @throws SQLException
     */
    protected void saveFeatures() throws SQLException
    {
        int size = _features.size();
        for (int i = 0; i < size; i++)
        {
            SubscriptionFeature f = (SubscriptionFeature)_features.get(i);
            // Set before save so every feature, including ones added in memory, is written under
            // this subscription's id.
            f.setSubscriptionId(getId());
            f.save();
        }
    }

    /**
     * Adds an <code>SubscriptionFeature</code> to this <code>Subscription</code>.
     * @param feature An <code>SubscriptionFeature</code>.
     */
    public void addFeature(SubscriptionFeature feature)
    {
        // Null is ignored, so the list only ever holds features.
        if (feature == null) return;
        _features.add(feature);
    }

    /**
     * Gets the <code>SubscriptionFeatures</code> available to this
     * <code>Subscription</code>.
     * @return A <code>Vector</code> of
     * <code>SubscriptionFeatures</code>.
     * @see com.drasavex.customer.product.subscription.SubscriptionFeature
     */
    public Vector getFeatures()
    {
        // Returns the live list, not a copy. Changes to it change what saveFeatures writes.
        return _features;
    }

    /**
     * Clears out any <code>SubscriptionFeature</code> objects that may be loaded.
     */
    public void clearFeatures()
    {
        _features.clear();
    }

    /**
     * Gets the <code>SubscriptionFeature</code> with the
     * <code>id</code>.
     * @param id The id of the feature to get.
     * @return A <code>SubscriptionFeature</code>.
     * @see com.drasavex.customer.product.subscription.SubscriptionFeature
     */
    public SubscriptionFeature getFeature(long id)
    {
        int size = _features.size();
        for (int i = 0; i < size; i++)
        {
            SubscriptionFeature feature = (SubscriptionFeature)_features.get(i);
            // Linear scan. The first feature with a matching id is returned, or null if none
            // matches.
            if (feature.getId() == id)
                return feature;
        }
        return null;
    }

    /**
     * Gets the <code>SubscriptionFeature</code> with the
     * <code>identifier</code>.
     * @param identifier The universal identifier of the feature to get.
     * @return A <code>SubscriptionFeature</code>.
     * @see com.drasavex.customer.product.subscription.SubscriptionFeature
     */
    public SubscriptionFeature getFeature(String identifier)
    {
        int size = _features.size();
        for (int i = 0; i < size; i++)
        {
            SubscriptionFeature feature = (SubscriptionFeature)_features.get(i);
            // Exact, case-sensitive match, and the first one found is returned.
            if (feature.getReferenceString().equals(identifier))
                return feature;
        }
        return null;
    }

    /**
     * Gets the <code>SubscriptionFeature</code> at the provided
     * <code>index</code>.
     * @param index An <code>int</code> index.
     * @return A <code>SubscriptionFeature</code>.
     * @see com.drasavex.customer.product.subscription.SubscriptionFeature
     */
    public SubscriptionFeature getFeatureAt(int index)
    {
        // Out-of-range indexes return null here, while removeFeatureAt lets Vector throw
        // ArrayIndexOutOfBoundsException.
        if (index >= 0 && index < _features.size())
            return (SubscriptionFeature)_features.get(index);
        return null;
    }

    /**
     * Removes the <code>SubscriptionFeature</code> at the provided
     * <code>index</code> from the feature list.
     * @param index An <code>int</code> index.
     * @return A <code>subscriptionFeature</code>.
     * @see com.drasavex.customer.product.subscription.SubscriptionFeature
     */
    public SubscriptionFeature removeFeatureAt(int index)
    {
        // No range check is made here; an invalid index throws ArrayIndexOutOfBoundsException from
        // Vector.
        return (SubscriptionFeature)_features.remove(index);
    }

    /**
     * Sets whether this product is calculated.
     * @param calc If <code>true</code> the price is determined in
     * realtime based on the selected subscription features,
     * if <code>false</code> the price of this subscription
     * is applied regardless of options.
     */
    public void setIsCalculated(boolean calc)
    {
        _isCalculated = calc;
    }

    /**
     * Gets whether the price for this product is determined in
     * realtime based on the selected product features.
     * @return The <code>boolean</code> as specified.
     */
    public boolean isCalculated()
    {
        return _isCalculated;
    }

    /**
     * Sets the <code>SubscriptionType</code> for this 
     * <code>Subscription</code>.
     * @param type A <code>SubscriptionType</code>.
     */
    public void setType(SubscriptionType type)
    {
        // Rejected because insert and update call getValue on the type.
        if (type == null)
            throw new IllegalArgumentException("Type cannot be null");
        _type = type;
    }

    /**
     * Gets the <code>SubscriptionType</code> for this
     * <code>Subscription</code>.
     * @return A <code>SubscriptionType</code>.
     */
    public SubscriptionType getType()
    {
        return _type;
    }
}
