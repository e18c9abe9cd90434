package com.drasavex.customer.product.subscription;

import com.drasavex.customer.product.Product;
import com.drasavex.sql.DBHandle;
import com.drasavex.sql.NoDataException;
import com.drasavex.sql.PreparedStatementSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An option of a <code>SubscriptionFeature</code>.
 */
public class SubscriptionFeatureOption extends Product
{

    /**
     * init reads this from the row. The feature loaders set it through setFeatureId, because their
     * option rows do not carry it.
     */
    private long _featureId;
    private String _displayText;
    /**
     * -1 marks a value not set. loadFromResultSet turns a NULL column into -1 for this field and
     * the next two.
     */
    private float _unitPrice = -1;
    private int _numUnits = -1;
    /**
     * Both option queries sort options by this value.
     */
    private int _orderId = -1;

    /**
     * Constructor that takes a <code>DBHandle</code>.
     * @param db A <code>DBHandle</code>.
     */
    public SubscriptionFeatureOption(DBHandle db)
    {
        super(db);
    }

    /**
     * Constructor that takes an <code>id</code> and a <code>DBHandle</code>.
     * @param id A <code>long</code> unique identifier.
     * @param db A <code>DBHandle</code>.
     */
    public SubscriptionFeatureOption(long id, DBHandle db)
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
    public SubscriptionFeatureOption(String id, DBHandle db) 
    {
        super(db);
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
        // Columns carry the o_ prefix so loadFromResultSet can read this row and the joined rows
        // of Subscription.loadFeatures alike.
        StringBuffer sql = new StringBuffer()
            .append("SELECT subscription_feature_option_id, universal_identifier o_reference_string, ")
            .append("subscription_feature_id, display_text o_display_text, description o_description, ")
            .append("unit_price o_unit_price, num_units o_num_units, order_id o_order_id, ")
            .append("status_id o_status_id, creation_date o_creation_date, last_updated o_last_updated ")
            .append("FROM subscription_feature_option ")
            .append("WHERE ");
        PreparedStatementSupport support = new PreparedStatementSupport();
        // An id above -1 takes precedence over the reference string.
        if (getId() > -1)
        { // find by id
            sql.append("subscription_feature_option_id = ?");
            support.add(getId());
        }
        else if (getReferenceString() != null)
        { // find by universal identifier
            sql.append("universal_identifier = ?");
            support.add(getReferenceString());
        }
        else
        {
            throw new NoDataException("Both subscription feature option id " +
                "and universal identifier are null");
        }
        support.setSql(sql);
        db.connect();
        try
        {
            ResultSet rs = support.bindValues(db).executeQuery();
            if (!rs.next())
            {
                throw new NoDataException("No such subscription feature option: " +
                    "id-" + getId() + ", identifier-" + getReferenceString());
            }
            setId(rs.getLong("subscription_feature_option_id"));
            // Only this query supplies the parent feature id, because loadFromResultSet does not
            // read it.
            _featureId = rs.getLong("subscription_feature_id");
            loadFromResultSet(rs);
        }
        finally
        {
            db.disconnect();
        }
    }

    /**
     * @see com.drasavex.customer.product.Product#loadFromResultSet(java.sql.ResultSet)
     */
    public void loadFromResultSet(ResultSet rs) throws SQLException
    {
        setReferenceString(rs.getString("o_reference_string"));
        _displayText = rs.getString("o_display_text");
        setShortDescription(rs.getString("o_description"));
        // getFloat returns 0 for NULL, so wasNull is needed to tell an unset price from a price of
        // 0.
        _unitPrice = rs.getFloat("o_unit_price");
        if (rs.wasNull())
            _unitPrice = -1;
        // The count and order id get the same NULL handling. A stored 0 stays 0.
        _numUnits = rs.getInt("o_num_units");
        if (rs.wasNull())
            _numUnits = -1;
        _orderId = rs.getInt("o_order_id");
        if (rs.wasNull())
            _orderId = -1;
        setStatus(rs.getInt("o_status_id"));
        setCreationDate(rs.getTimestamp("o_creation_date"));
        setLastUpdated(rs.getTimestamp("o_last_updated"));
    }

    /**
     * Updates this option in the database.
     * @throws SQLException
     */
    protected void update() throws SQLException
    {
        DBHandle db = getDBHandle();
        // Parameter indexes below must follow the placeholder order in this statement. The
        // reference string and creation date are not changed by an update.
        StringBuffer sql = new StringBuffer()
            .append("UPDATE subscription_feature_option SET subscription_feature_id = ?, ")
            .append("display_text = ?, description = ?, unit_price = ?, num_units = ?, ")
            .append("order_id = ?, status_id = ? ")
            .append("WHERE subscription_feature_option_id = ?");
        db.connect();
        try
        {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setLong(1, _featureId);
            pst.setString(2, _displayText);
            pst.setString(3, getDescription());
            pst.setFloat(4, _unitPrice);
            pst.setInt(5, _numUnits);
            pst.setInt(6, _orderId);
            pst.setInt(7, getStatus());
            pst.setLong(8, getId());
            pst.executeUpdate();
        }
        finally
        {
            db.disconnect();
        }
    }

    /**
     * Inserts this option into the database.
     * @throws SQLException
     */
    protected void insert() throws SQLException
    {
        DBHandle db = getDBHandle();
        // creation_date is filled by the database with now(). _featureId must already hold the
        // parent's id, which SubscriptionFeature.saveOptions sets before saving.
        StringBuffer sql = new StringBuffer()
            .append("INSERT INTO subscription_feature_option ")
            .append("(universal_identifier, subscription_feature_id, display_text, ")
            .append("description, unit_price, num_units, order_id, ")
            .append("status_id, creation_date) ")
            .append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, now())");
        db.connect();
        try
        {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setString(1, getReferenceString());
            pst.setLong(2, _featureId);
            pst.setString(3, _displayText);
            pst.setString(4, getDescription());
            pst.setFloat(5, _unitPrice);
            pst.setInt(6, _numUnits);
            pst.setInt(7, _orderId);
            pst.setInt(8, getStatus());
            pst.executeUpdate();
            // The generated id is read on the same handle before disconnecting.
            setId(db.getLastId(null));
        }
        finally
        {
            db.disconnect();
        }
    }

    /**
     * Sets the id for the <code>SubscriptionFeature</code>
     * that this <code>SubscriptionFeatureOption</code> is in.
     * @param id A <code>long</code>.
     */
    public void setFeatureId(long id)
    {
        _featureId = id;
    }

    /**
     * Gets the id for the <code>SubscriptionFeature</code> that
     * this <code>SubscriptionFeatureOption</code> is in.
     * @return A long as specified.
     */
    public long getFeatureId()
    {
        return _featureId;
    }

    /**
     * Sets the display text that a client application should use.
     * @param text A <code>String</code>.
     */
    public void setDisplayText(String text)
    {
        _displayText = text;
    }

    /**
     * Gets the display text that a client application should use.
     * @return A <code>String</code>.
     */
    public String getDisplayText()
    {
        return _displayText;
    }

    /**
     * Sets the unit price for this option.
     * @param price A <code>float</code> price.
     */
    public void setUnitPrice(float price)
    {
        _unitPrice = price;
    }

    /**
     * Gets the unit price for this option.
     * @return The <code>float</code> price or <code>-1</code>
     * if not set.
     */
    public float getUnitPrice()
    {
        return _unitPrice;
    }

    /**
     * Sets the number of units for this option.
     * @param num An <code>int</code> amount.
     */
    public void setNumUnits(int num)
    {
        _numUnits = num;
    }

    /**
     * Gets the number of units for this option.
     * @return The <code>int</code> if number of units specified
     * or <code>-1</code> if not.
     */
    public int getNumUnits()
    {
        return _numUnits;
    }

    /**
     * Sets an order id for this <code>SubscriptionFeatureOption</code>.
     * @param id A <code>int</code>.
     */
    public void setOrderId(int id)
    {
        _orderId = id;
    }

    /**
     * Gets an order id for this <code>SubscriptionFeatureOption</code>.
     * @return A <code>int</code>.
     */
    public int getOrderId()
    {
        return _orderId;
    }
}
