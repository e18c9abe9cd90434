package com.drasavex.customer.product.subscription;

import com.drasavex.customer.product.Product;
import com.drasavex.sql.DBHandle;
import com.drasavex.sql.NoDataException;
import com.drasavex.sql.PreparedStatementSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * A feature of a <code>Subscription</code> with its
 * <code>SubscriptionFeatureOptions</code>.
 */
public class SubscriptionFeature extends Product
{

    /**
     * Only init reads subscription_id from the database. Features loaded through
     * Subscription.loadFeatures leave it unset until Subscription.saveFeatures copies the parent
     * id in.
     */
    private long _subscriptionId;
    private String _displayText;
    /**
     * Stored as 1 or 0 in show_price. A new feature shows its price unless this is changed.
     */
    private boolean _showPrice = true;
    /**
     * -1 means not linked and is written as NULL. A NULL column is read back as -1.
     */
    private long _linkedFeatureId = -1;
    /**
     * Null when there is no feature subscription. Otherwise it is a Subscription that may hold
     * only its id until loadSubscription runs.
     */
    private Subscription _featureSubscription;
    private Vector _options = new Vector();

    /**
     * Constructor that takes a <code>DBHandle</code>.
     * @param db A <code>DBHandle</code>.
     */
    public SubscriptionFeature(DBHandle db)
    {
        super(db);
    }

    /**
     * Constructor that takes an <code>id</code> and a
     * <code>DBHandle</code>.
     * @param id A <code>long</code> id.
     * @param db A <code>DBHandle</code>.
     */
    public SubscriptionFeature(long id, DBHandle db)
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
    public SubscriptionFeature(String id, DBHandle db) 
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
        // Columns carry the f_ prefix used by the joined query in Subscription.loadFeatures, so
        // loadFromResultSet can read rows from either query.
        StringBuffer sql = new StringBuffer()
            .append("SELECT subscription_feature_id, ")
            .append("universal_identifier f_reference_string, ")
            .append("subscription_id, display_text f_display_text, ")
            .append("description f_description, price f_price, show_price f_show_price, ")
            .append("linked_subscription_feature_id f_linked_subscription_feature_id, ")
            .append("status_id f_status_id, creation_date f_creation_date, ")
            .append("last_updated f_last_updated, feature_subscription_id f_feature_subscription_id ")
            .append("FROM subscription_feature ")
            .append("WHERE ");
        PreparedStatementSupport support = new PreparedStatementSupport();
        // An id above -1 takes precedence over the reference string.
        if (getId() > -1)
        { // find by id
            sql.append("subscription_feature_id = ?");
            support.add(getId());
        }
        else if (getReferenceString() != null)
        { // find by universal identifier
            sql.append("universal_identifier = ?");
            support.add(getReferenceString());
        }
        else
        {
            throw new NoDataException("Both subscription feature id and " +
                "universal identifier are null");
        }
        support.setSql(sql);
        db.connect();
        try
        {
            ResultSet rs = support.bindValues(db).executeQuery();
            if (!rs.next())
            {
                throw new NoDataException("No such subscription feature: " +
                    "id-" + getId() + ", identifier-" + getReferenceString());
            }
            // The id and parent id are taken from the row here because loadFromResultSet reads
            // neither.
            setId(rs.getLong("subscription_feature_id"));
            _subscriptionId = rs.getLong("subscription_id");
            loadFromResultSet(rs);
            // loadOptions calls connect and disconnect on the same handle before this method's own
            // disconnect runs.
            loadOptions();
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
        // Reads only prefixed columns and leaves the id, parent id and options to the caller.
        setReferenceString(rs.getString("f_reference_string"));
        _displayText = rs.getString("f_display_text");
        setShortDescription(rs.getString("f_description"));
        setRegularPrice(rs.getFloat("f_price"));
        _showPrice = rs.getInt("f_show_price") == 1;
        // getLong returns 0 for NULL, so wasNull restores the -1 not-linked marker.
        _linkedFeatureId = rs.getLong("f_linked_subscription_feature_id");
        if (rs.wasNull())
            _linkedFeatureId = -1;
        // A NULL column reads as 0, which setFeatureSubscriptionId treats as no feature
        // subscription.
        setFeatureSubscriptionId(rs.getLong("f_feature_subscription_id"));
        setStatus(rs.getInt("f_status_id"));
        setCreationDate(rs.getTimestamp("f_creation_date"));
        setLastUpdated(rs.getTimestamp("f_last_updated"));
    }

    /**
     * Loads any options this <code>SubscriptionFeature</code> has.
     * @throws SQLException
     */
    public void loadOptions() throws SQLException
    {
        DBHandle db = getDBHandle();
        // Options come back in order_id order, the same order Subscription.loadFeatures uses.
        StringBuffer sql = new StringBuffer()
            .append("SELECT subscription_feature_option_id, universal_identifier ")
            .append("o_reference_string, display_text o_display_text, ")
            .append("description o_description, unit_price o_unit_price, ")
            .append("num_units o_num_units, order_id o_order_id, ")
            .append("status_id o_status_id, creation_date o_creation_date, ")
            .append("last_updated o_last_updated ")
            .append("FROM subscription_feature_option ")
            .append("WHERE subscription_feature_id = ? ")
            .append("ORDER BY order_id");
        db.connect();
        try
        {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setLong(1, getId());
            ResultSet rs = pst.executeQuery();
            // Cleared first so a reload replaces the options. With no rows the list is left empty.
            _options.clear();
            while (rs.next())
            {
                SubscriptionFeatureOption o = new SubscriptionFeatureOption(
                    rs.getLong("subscription_feature_option_id"), db);
                // The option rows do not carry the parent id, so it is set from this feature.
                o.setFeatureId(getId());
                o.loadFromResultSet(rs);
                _options.add(o);
            }
        }
        finally
        {
            db.disconnect();
        }
    }

    /**
     * Saves all of the <code>SubscriptionFeatureOptions</code> associated with
     * this <code>SubscriptionFeature</code>.
     * @throws SQLException
     */
    protected void saveOptions() throws SQLException
    {
        int size = _options.size();
        for (int i = 0; i < size; i++)
        {
            SubscriptionFeatureOption o = (SubscriptionFeatureOption)_options.get(i);
            // Copies this feature's id into each option so new options are saved under it. After
            // insert this is the generated id.
            o.setFeatureId(getId());
            o.save();
        }
    }

    /**
     * Updates this feature in the database and saves its options.
     * @throws SQLException
     */
    protected void update() throws SQLException
    {
        DBHandle db = getDBHandle();
        // Parameter indexes below must follow the placeholder order in this statement.
        StringBuffer sql = new StringBuffer()
            .append("UPDATE subscription_feature SET subscription_id = ?, feature_subscription_id = ?, ")
            .append("display_text = ?, description = ?, price = ?, show_price = ?, ")
            .append("linked_subscription_feature_id = ?, status_id = ? ")
            .append("WHERE subscription_feature_id = ?");
        db.connect();
        try
        {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setLong(1, _subscriptionId);
            // Optional references are written as SQL NULL when absent. For the linked feature,
            // absent means -1.
            if (hasFeatureSubscription())
                pst.setLong(2, _featureSubscription.getId());
            else
                pst.setNull(2, Types.NUMERIC);
            pst.setString(3, _displayText);
            pst.setString(4, getDescription());
            pst.setFloat(5, getRegularPrice());
            pst.setInt(6, _showPrice ? 1 : 0);
            if (_linkedFeatureId > -1)
                pst.setLong(7, _linkedFeatureId);
            else
                pst.setNull(7, Types.NUMERIC);
            pst.setInt(8, getStatus());
            pst.setLong(9, getId());
            pst.executeUpdate();
            // Options are saved before the finally releases this connection.
            saveOptions();
        }
        finally
        {
            db.disconnect();
        }
    }

    /**
     * Inserts this feature into the database and saves its options.
     * @throws SQLException
     */
    protected void insert() throws SQLException
    {
        DBHandle db = getDBHandle();
        // creation_date is filled by the database with now().
        StringBuffer sql = new StringBuffer()
            .append("INSERT INTO subscription_feature ")
            .append("(universal_identifier, subscription_id, feature_subscription_id, display_text, ")
            .append("description, price, show_price, linked_subscription_feature_id, status_id, ")
            .append("creation_date) ")
            .append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, now())");
        db.connect();
        try
        {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setString(1, getReferenceString());
            pst.setLong(2, _subscriptionId);
            if (hasFeatureSubscription())
                pst.setLong(3, _featureSubscription.getId());
            else
                pst.setNull(3, Types.NUMERIC);
            pst.setString(4, _displayText);
            pst.setString(5, getDescription());
            pst.setFloat(6, getRegularPrice());
            pst.setInt(7, _showPrice ? 1 : 0);
            if (_linkedFeatureId > -1)
                pst.setLong(8, _linkedFeatureId);
            else
                pst.setNull(8, Types.NUMERIC);
            pst.setInt(9, getStatus());
            pst.executeUpdate();
            // The generated id must be set before saveOptions, which copies it into every option.
            setId(db.getLastId(null));
            saveOptions();
        }
        finally
        {
            db.disconnect();
        }
    }

    /**
     * Adds an option to this <code>SubscriptionFeature</code>.
     * @param option A <code>SubscriptionFeatureOption</code>.
     */
    public void addOption(SubscriptionFeatureOption option)
    {
        // Null is ignored, so the list only ever holds options.
        if (option == null) return;
        _options.add(option);
    }

    /**
     * Gets the <code>SubscriptionFeatureOptions</code> available for this
     * <code>SubscriptionFeature</code>.
     * @return A <code>Vector</code> of
     * <code>SubscriptionFeatureOptions</code>.
     */
    public Vector getOptions()
    {
        // Returns the live list, not a copy. Changes to it change what saveOptions writes.
        return _options;
    }

    /**
     * Clears out any <code>SubscriptionFeatureOptions</code> this
     * <code>SubscriptionFeature</code> might have.
     */
    public void clearOptions()
    {
        _options.clear();
    }

    /**
     * Gets the <code>SubscriptionFeatureOptions</code> for this
     * <code>SubscriptionFeature</code> with the <code>id</code>.
     * @param id A long <code>id</code>.
     * @return A <code>SubscriptionFeatureOption</code> or null
     * if none found.
     */
    public SubscriptionFeatureOption getOption(long id)
    {
        int size = _options.size();
        for (int i = 0; i < size; i++)
        {
            SubscriptionFeatureOption option = (SubscriptionFeatureOption)_options.get(i);
            if (option.getId() == id)
                return option;
        }
        return null;
    }

    /**
     * Gets the <code>SubscriptionFeatureOptions</code> for this
     * <code>SubscriptionFeature</code> with the <code>identifier</code>.
     * @param identifier A <code>String</code> universal identifier.
     * @return A <code>SubscriptionFeatureOption</code> or null
     * if none found.
     */
    public SubscriptionFeatureOption getOption(String identifier)
    {
        int size = _options.size();
        for (int i = 0; i < size; i++)
        {
            SubscriptionFeatureOption option =
                (SubscriptionFeatureOption)_options.get(i);
            // Exact, case-sensitive match, and the first one found is returned.
            if (option.getReferenceString().equals(identifier))
                return option;
        }
        return null;
    }

    /**
     * Gets the <code>SubscriptionFeatureOption</code> for this 
     * <code>SubscriptionFeature</code> whose universal identifier contains
     * <code>like</code>, allowing regular expressions.
     * @param like A <code>String</code> pattern.
     * @return A <code>SubscriptionFeatureOption</code> or null if none found.
     */
    public SubscriptionFeatureOption getOptionLike(String like)
    {
        int size = _options.size();
        for (int i = 0; i < size; i++)
        {
            SubscriptionFeatureOption option =
                (SubscriptionFeatureOption)_options.get(i);
            like = ".*" + like + ".*";
            // String.matches must match the whole reference string. Regex characters in the
            // pattern keep their meaning, and an invalid pattern throws PatternSyntaxException.
            if (option.getReferenceString().matches(like))
                return option;
        }
        return null;
    }

    /**
     * Sets the id for the <code>Subscription</code> that
     * this <code>SubscriptionFeature</code> is in.
     * @param subscriptionId A <code>long</code>.
     */
    public void setSubscriptionId(long subscriptionId)
    {
        _subscriptionId = subscriptionId;
    }

    /**
     * Gets the id for the <code>Subscription</code> that
     * this <code>SubscriptionFeature</code> is in.
     * @return A <code>long</code>.
     */
    public long getSubscriptionId()
    {
        return _subscriptionId;
    }

    /**
     * Sets how this feature should be displayed to the user.
     * @param text A <code>String</code>.
     */
    public void setDisplayText(String text)
    {
        _displayText = text;
    }

    /**
     * Gets how this feature should be displayed to the user.
     * @return A <code>String</code>.
     */
    public String getDisplayText()
    {
        return _displayText;
    }

    /**
     * Sets whether the price for this feature should be
     * displayed to the user.
     * @param show If <code>true</code> the price will be displayed,
     * if <code>false</code> not.
     */
    public void setShowPrice(boolean show)
    {
        _showPrice = show;
    }

    /**
     * Gets whether the price for this feature should be
     * displayed to the user.
     * @return The <code>boolean</code> as specified.
     */
    public boolean showPrice()
    {
        return _showPrice;
    }

    /**
     * Sets an id for the feature that this feature should be
     * linked to.
     * @param id A <code>long</code>.
     */
    public void setLinkedFeatureId(long id)
    {
        _linkedFeatureId = id;
    }

    /**
     * Gets an id for the feature that this feature is linked to.
     * If not linked <code>-1</code> will be returned.
     * @return A <code>long</code> as specified.
     */
    public long getLinkedFeatureId()
    {
        return _linkedFeatureId;
    }

    /**
     * Sets the id of the feature <code>Subscription</code>. An id of
     * zero or less clears it.
     * @param id A <code>long</code>.
     */
    public void setFeatureSubscriptionId(long id)
    {
        // Zero and negative ids both clear it, so the 0 read for a NULL column means none. A
        // positive id creates a Subscription holding only that id, and its data is loaded by
        // loadSubscription.
        if (id <= 0)
            _featureSubscription = null;
        else
            _featureSubscription = new Subscription(id, getDBHandle());
    }

    /**
     * Gets the id of the feature subscription.
     * @return A <code>long</code> as specified or <code>-1</code> if
     * no feature subscription.
     * @see Subscription
     */
    public long getFeatureSubscriptionId()
    {
        if (_featureSubscription != null)
            return _featureSubscription.getId();
        return -1;
    }

    /**
     * Determines whether this <code>SubscriptionFeature</code> is
     * a feature subscription.
     * @return <code>true</code> if this feature is a feature subscription,
     * <code>false</code> if not.
     */
    public boolean isFeatureSubscription()
    {
        // Stricter than hasFeatureSubscription: the held subscription's id must also be above -1.
        return _featureSubscription != null && _featureSubscription.getId() > -1;
    }

    /**
     * Gets the actual <code>Subscription</code> object for
     * the feature subscription.
     * @return A <code>Subscription</code> as specified.
     * @see Subscription
     */
    public Subscription getFeatureSubscription()
    {
        return _featureSubscription;
    }

    /**
     * Determines whether this <code>SubscriptionFeature</code> will
     * have a <code>Subscription</code> object for a feature subscription.
     * @return <code>true</code> if this <code>SubscriptionFeature</code>
     * will have a <code>Subscription</code> or <code>false</code> if not.
     */
    public boolean hasFeatureSubscription()
    {
        // True for any held Subscription object, loaded or not. Update and insert use it to choose
        // between writing its id and writing NULL.
        return _featureSubscription != null;
    }

    /**
     * Load the subscription in this <code>SubscriptionFeature</code>
     * if it is a feature subscription.
     * @throws SQLException If unable to load.
     * @throws NoDataException If there is no such subscription.
     */
    public void loadSubscription() throws SQLException, NoDataException
    {
        // Runs init on the held subscription, which also loads its features. Does nothing when
        // there is none.
        if (_featureSubscription != null)
            _featureSubscription.init();
    }
}
