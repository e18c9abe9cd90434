package com.drasavex.customer.product.subscription;

import com.drasavex.customer.product.OrderItem;
import com.drasavex.sql.DBHandle;
import com.drasavex.sql.NoDataException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * The details of each feature associated with a customer subscription.
 *
 * @see     CustomerSubscription
 * @see     SubscriptionFeature
 */
public class CustomerSubscriptionDetail
	extends SubscriptionFeature
	implements OrderItem {
	
	private long _subscriptionFeatureId = -1;
	private long _customerSubscriptionId = -1;
	/**
	 * -1 means no amount is stored and is written as SQL NULL; 0 is a real amount and is stored as
	 * 0.
	 */
	private float _amountPaid = -1;
	/**
	 * -1 means no promotion and maps to SQL NULL in both directions.
	 */
	private long _promotionId = -1;
	private Date _startDate;
	private Date _endDate;
	
	/**
	 * Creates a new empty customer subscription feature detail object
	 * using the given database.
	 *
	 * @param   db      database
	 */
	public CustomerSubscriptionDetail(DBHandle db) {super(db);}
	
	/**
	 * Creates an existing customer subscription feature detail object
	 * with the given id and database.
	 *
	 * @param   id      id of feature detail
	 * @param   db      database
	 */
	public CustomerSubscriptionDetail(long id, DBHandle db) {super(id, db);}
	
	/**
	 * Loads customer subscription feature details data based on id.
	 *
	 * @throws  SQLException    if a database error occurs
	 * @throws  NoDataException if no data exists for the given id
	 */
	@Override
	public void init()
		throws
			SQLException,
			NoDataException {
		
		DBHandle db = getDBHandle();
		// These f_ and o_ aliases are what loadFromResultSet reads, and they match
		// CustomerSubscription.loadFeatures; the two queries must keep the same names.
		StringBuffer sql = new StringBuffer()
			.append("SELECT d.customer_subscription_id, ")
				.append("d.subscription_feature_id, ")
				.append("d.subscription_feature_option_id f_subscription_feature_option_id, ")
				.append("d.amount_paid f_amount_paid, ")
				.append("d.promotion_id f_promotion_id, ")
				.append("d.start_date f_start_date, ")
				.append("d.end_date f_end_date, ")
				.append("d.status_id f_status_id, ")
				.append("d.creation_date f_creation_date, ")
				.append("d.last_updated f_last_updated, ")
				.append("f.universal_identifier f_reference_string, ")
				.append("f.display_text f_display_text, ")
				.append("f.description f_description, ")
				.append("f.price f_price, ")
				.append("f.show_price f_show_price, ")
				.append("f.subscription_id f_subscription_id, ")
				.append("f.linked_subscription_feature_id f_linked_subscription_feature_id, ")
				.append("f.feature_subscription_id f_feature_subscription_id, ")
				.append("o.universal_identifier o_reference_string, ")
				.append("o.display_text o_display_text, ")
				.append("o.description o_description, ")
				.append("o.unit_price o_unit_price, ")
				.append("o.num_units o_num_units, ")
				.append("o.order_id o_order_id, ")
				.append("o.status_id o_status_id, ")
				.append("o.creation_date o_creation_date, ")
				.append("o.last_updated o_last_updated ")
			.append("FROM subscription_feature f, ")
				.append("customer_subscription_detail d ")
				.append("LEFT JOIN subscription_feature_option o ")
				.append("ON (d.subscription_feature_option_id = o.subscription_feature_option_id) ")
			.append("WHERE d.customer_subscription_detail_id = ? ")
			.append("AND d.subscription_feature_id = f.subscription_feature_id");
		// The finally block disconnects on every path, including the NoDataException thrown when
		// no row matches.
		db.connect();
		try {
			PreparedStatement pst = db.prepareStatement(sql);
			pst.setLong(1, getId());
			ResultSet rs = pst.executeQuery();
			if (rs.next()) {
				// The ids are set before loadFromResultSet, which uses getSubscriptionFeatureId
				// for the option it builds.
				_customerSubscriptionId = rs.getLong("customer_subscription_id");
				setSubscriptionFeatureId(rs.getLong("subscription_feature_id"));
				setSubscriptionId(rs.getLong("f_subscription_id"));
				loadFromResultSet(rs);
			} else throw new NoDataException("No such customer subscription detail: id-" + getId());
		} finally {db.disconnect();}
	}
	
	/**
	 * Populates this class with data from the given result set.
	 *
	 * @param   rs  result set
	 */
	@Override
	public void loadFromResultSet(ResultSet rs)
		throws SQLException {
		
		super.loadFromResultSet(rs);
		// wasNull reports only the most recent read, so each nullable column is checked
		// immediately after its own get call.
		long optionId = rs.getLong("f_subscription_feature_option_id");
		if (rs.wasNull()) optionId = -1;
		setAmountPaid(rs.getFloat("f_amount_paid"));
		// getFloat returns 0 for SQL NULL; without this check a missing amount would read back as
		// 0 instead of -1.
		if (rs.wasNull()) setAmountPaid(-1);
		setPromotionId(rs.getLong("f_promotion_id"));
		if (rs.wasNull()) setPromotionId(-1);
		setStartDate(rs.getTimestamp("f_start_date"));
		setEndDate(rs.getTimestamp("f_end_date"));
		// The option is built from the o_ columns of the same row, and only when the detail
		// references one. Otherwise setOption is not called and any options already held stay.
		if (optionId > -1) {
			SubscriptionFeatureOption o = createSubscriptionFeatureOption(optionId, getDBHandle());
			// The option's feature id is the subscription feature id, not this detail's id.
			o.setFeatureId(getSubscriptionFeatureId());
			o.loadFromResultSet(rs);
			setOption(o);
		}
	}
	
	/**
	 * Creates a new subscription feature option object.
	 * Subclasses may override this to create the correct type of
	 * subscription feature option objects.
	 *
	 * @param	id		the database id of the option
	 * @param	db		database handle to use
	 * @return	the new option
	 */
	public SubscriptionFeatureOption createSubscriptionFeatureOption(long id, DBHandle db) {
		// Called by loadFromResultSet for each row that has an option, so an override changes the
		// option type for every load.
		return new SubscriptionFeatureOption(id, db);
	}
	
	/**
	 * Updates the database with the values in this customer subscription detail
	 * object.
	 *
	 * @throws  SQLException    if a database error occurs
	 */
	@Override
	protected void update()
		throws SQLException {
		
		DBHandle db = getDBHandle();
		StringBuffer sql = new StringBuffer()
			.append("UPDATE customer_subscription_detail ")
				.append("SET ")
					.append("customer_subscription_id = ?, ")
					.append("subscription_feature_id = ?, ")
					.append("subscription_feature_option_id = ?, ")
					.append("amount_paid = ?, ")
					.append("promotion_id = ?, ")
					.append("start_date = ?, ")
					.append("end_date = ?, ")
					.append("status_id = ? ")
			.append("WHERE customer_subscription_detail_id = ?");
		db.connect();
		try {
			PreparedStatement pst = db.prepareStatement(sql);
			pst.setLong(1, _customerSubscriptionId);
			pst.setLong(2, _subscriptionFeatureId);
			// Only the first option's id is stored, or NULL when there is no option.
			if (getOption() != null) pst.setLong(3, getOption().getId());
			else pst.setNull(3, java.sql.Types.NUMERIC);
			// Amounts of -1 or below are written as NULL; anything above -1, including 0, is
			// stored.
			if (_amountPaid > -1) pst.setFloat(4, _amountPaid);
			else pst.setNull(4, java.sql.Types.NUMERIC);
			if (_promotionId > -1) pst.setLong(5, _promotionId);
			else pst.setNull(5, java.sql.Types.NUMERIC);
			if (_startDate != null) pst.setTimestamp(6, new Timestamp(_startDate.getTime()));
			else pst.setNull(6, java.sql.Types.TIMESTAMP);
			if (_endDate != null) pst.setTimestamp(7, new Timestamp(_endDate.getTime()));
			else pst.setNull(7, java.sql.Types.TIMESTAMP);
			pst.setInt(8, getStatus());
			pst.setLong(9, getId());
			pst.executeUpdate();
		} finally {db.disconnect();}
	}
	
	/**
	 * Inserts this customer subscription detail as a new row using the
	 * customer subscription id from this subscription.
	 *
	 * @throws  SQLException    if a database error occurs
	 */
	@Override
	protected void insert()
		throws SQLException {
		
		DBHandle db = getDBHandle();
		// creation_date comes from the database's now(), not from this object.
		StringBuffer sql = new StringBuffer()
			.append("INSERT INTO customer_subscription_detail ")
				.append("(")
					.append("customer_subscription_id, ")
					.append("subscription_feature_id, ")
					.append("subscription_feature_option_id, ")
					.append("amount_paid, ")
					.append("promotion_id, ")
					.append("start_date, ")
					.append("end_date, ")
					.append("status_id, ")
					.append("creation_date")
				.append(") ")
			.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, now())");
		db.connect();
		try {
			PreparedStatement pst = db.prepareStatement(sql);
			pst.setLong(1, _customerSubscriptionId);
			pst.setLong(2, _subscriptionFeatureId);
			if (getOption() != null) pst.setLong(3, getOption().getId());
			else pst.setNull(3, java.sql.Types.NUMERIC);
			if (_amountPaid > -1) pst.setFloat(4, _amountPaid);
			else pst.setNull(4, java.sql.Types.NUMERIC);
			if (_promotionId > -1) pst.setLong(5, _promotionId);
			else pst.setNull(5, java.sql.Types.NUMERIC);
			if (_startDate != null) pst.setTimestamp(6, new Timestamp(_startDate.getTime()));
			else pst.setNull(6, java.sql.Types.TIMESTAMP);
			if (_endDate != null) pst.setTimestamp(7, new Timestamp(_endDate.getTime()));
			else pst.setNull(7, java.sql.Types.TIMESTAMP);
			pst.setInt(8, getStatus());
			pst.executeUpdate();
			// The generated key is read right after the insert, before disconnecting.
			setId(db.getLastId(null));
		} finally {db.disconnect();}
	}
	
	/**
	 * Loads the given subscription feature into this feature, passing -1
	 * as the option id.
	 *
	 * @param   feature         source subscription feature
	 */
	public void load(SubscriptionFeature feature) {load(feature, -1);}
	
	/**
	 * Loads the given subscription feature into this feature. This can be used
	 * to reference this object as a subscription feature. The option of the
	 * given feature matching the id passed in will be used.
	 *
	 * @param   feature         source subscription feature
	 * @param   optionId        id of the feature option that was used
	 */
	public void load(SubscriptionFeature feature, long optionId) {
		// A null feature leaves this detail unchanged.
		if (feature == null) return;
		// The source feature's own id becomes the subscription feature id; this detail's id,
		// amount, promotion and dates keep their values.
		_subscriptionFeatureId = feature.getId();
		setName(feature.getName());
		setReferenceString(feature.getReferenceString());
		setSubscriptionId(feature.getSubscriptionId());
		setDisplayText(feature.getDisplayText());
		setShortDescription(feature.getShortDescription());
		setLinkedFeatureId(feature.getLinkedFeatureId());
		setFeatureSubscriptionId(feature.getFeatureSubscriptionId());
		setShowPrice(feature.showPrice());
		setRegularPrice(feature.getRegularPrice());
		setStatus(feature.getStatus());
		// Replaces all options with the one matching optionId; the one-argument load passes -1.
		setOption(feature.getOption(optionId));
	}
	
	/**
	 * Sets the id of the customer subscription associated with this object.
	 *
	 * @param   id      customer subscription id
	 */
	public void setCustomerSubscriptionId(long id) {_customerSubscriptionId = id;}
	
	/**
	 * Returns the id of the customer subscription associated with this object.
	 *
	 * @return  customer subscription id
	 */
	public long getCustomerSubscriptionId() {return _customerSubscriptionId;}
	
	/**
	 * Sets the id of the subscription feature referenced by this object.
	 *
	 * @param   id      subscription feature id
	 */
	public void setSubscriptionFeatureId(long id) {_subscriptionFeatureId = id;}
	
	/**
	 * Returns the id of the subscription feature referenced by this object.
	 *
	 * @return  subscription feature id
	 */
	public long getSubscriptionFeatureId() {return _subscriptionFeatureId;}
	
	/**
	 * Sets the promotion id for this customer subscription detail.
	 *
	 * @param   promotionId         promotion id
	 */
	public void setPromotionId(long promotionId) {_promotionId = promotionId;}
	
	/**
	 * Returns the promotion id associated with this customer subscription detail.
	 *
	 * @return  promotion id
	 */
	public long getPromotionId() {return _promotionId;}
	
	/**
	 * Sets the amount paid for this detail. A value of -1 means no amount
	 * is stored.
	 *
	 * @param   amount  amount paid (or -1 for none)
	 */
	public void setAmountPaid(float amount) {_amountPaid = amount;}
	
	/**
	 * Returns the amount paid for this detail.
	 *
	 * @return  amount paid (-1 if none is stored)
	 * @see     #setAmountPaid
	 */
	public float getAmountPaid() 
	{
		return _amountPaid;
	}
	/**
	 * Sets the start date for this detail.
	 *
	 * @param   start   start date
	 */
	public void setStartDate(Date start) {_startDate = start;}
	
	/**
	 * Returns the start date for this detail.
	 * This is the date the feature created for the customer becomes active.
	 *
	 * @return  start date
	 */
	public Date getStartDate() {return _startDate;}
	
	/**
	 * Sets the end date for this detail.
	 *
	 * @param   end     end date
	 */
	public void setEndDate(Date end) {_endDate = end;}
	
	/**
	 * Returns the end date for this detail.
	 * This is the date the feature created for the customer expires.
	 *
	 * @return  end date
	 */
	public Date getEndDate() {return _endDate;}
	
	/**
	 * Convenience method that sets the indicated option as the only
	 * option associated with this feature detail. 
	 * If the option is null, then it clears the options.
	 * 
	 * @param option the price option
	 */
	public void setOption(SubscriptionFeatureOption option) {
		// Always replaces the options; a null option leaves the detail with none.
		clearOptions();
		if (option != null) addOption(option);
	}
	
	/**
	 * Convenience method that retrieves the first option
	 * which should be the only option associated with this feature detail.
	 * 
	 * @return the price option
	 */
	public SubscriptionFeatureOption getOption() {
		Vector options = getOptions();
		// Only the first option is returned; any further ones are ignored.
		if (options.size() > 0) return (SubscriptionFeatureOption)options.get(0);
		return null;
	}
	
	/**
	 * Returns the total cost of this order item.
	 *
	 * @return  cost
	 */
	public float getCost() {return showPrice() && _amountPaid > -1 ? _amountPaid : 0;}
	
	/**
	 * Returns the quantity of this order item.
	 *
	 * @return  quantity
	 */
	public int getQuantity() {return 1;}
}
