package com.drasavex.customer.product.subscription;

import com.drasavex.customer.product.OrderItem;
import com.drasavex.sql.DBHandle;
import com.drasavex.sql.NoDataException;
import com.drasavex.sql.PreparedStatementSupport;
import com.drasavex.util.StatusType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * Subscription for a customer.
 */
public class CustomerSubscription
	extends Subscription
	implements OrderItem {
	
	private long _customerId;
	/**
	 * -1 marks an unset id in this class; for the promotion id it also stands for SQL NULL, both
	 * when saving and when loading.
	 */
	private long _subscriptionId = -1;
	private Date _startDate;
	private Date _endDate;
	/**
	 * Returned as is only while the calculated flag is off; otherwise getAmountPaid overwrites it.
	 */
	private float _amountPaid = 0;
	private long _promotionId = -1;
	
	/**
	 * Creates a new empty customer subscription object using the given database.
	 *
	 * @param   db      database
	 */
	public CustomerSubscription(DBHandle db) {
		super(db);
		_customerId = -1;
	}
	
	/**
	 * Creates an existing customer subscription object with the given id
	 * and database.
	 *
	 * @param   id      id of customer subscription
	 * @param   db      database
	 */
	public CustomerSubscription(long id, DBHandle db) {
		super(id, db);
		_customerId = -1;
	}
	
	/**
	 * Creates an existing customer subscription object with the given universal
	 * identifier, customer id, and database.
	 *
	 * @param   id          universal identifier of subscription
	 * @param   customerId  id of customer
	 * @param   db          database
	 */
	public CustomerSubscription(String id, long customerId, DBHandle db) {
		super(id, db);
		// init uses this customer id and the universal identifier only when getId() is not above
		// -1.
		_customerId = customerId;
	}
	
	/**
	 * Loads customer subscription data from the given id or universal identifier.
	 * Once the basic data has been searched for, this method calls
	 * <code>loadFeatures</code> to populate the features available.
	 *
	 * @see     #loadFeatures
	 * @throws  SQLException    if a database error occurs
	 * @throws  NoDataException if no data exists for the given id
	 *                          or universal identifier/customer id
	 */
	@Override
	public void init()
		throws
			SQLException,
			NoDataException {
		
		DBHandle db = getDBHandle();
		StringBuffer sql = new StringBuffer()
			.append("SELECT c.customer_subscription_id, ")
			.append("s.subscription_id, ")
			.append("c.customer_id, ")
			.append("c.start_date, ")
			.append("c.end_date, ")
			.append("c.amount_paid, ")
			.append("c.promotion_id, ")
			.append("c.status_id status, ")
			.append("c.creation_date, ")
			.append("c.last_updated, ")
			.append("s.universal_identifier reference_string, ")
			.append("s.name, ")
			.append("s.description short_description, ")
			.append("s.price regular_price, ")
			.append("s.is_calculated, ")
			.append("subscription_type_id ")
			.append("FROM customer_subscription c, ")
				.append("subscription s ")
			.append("WHERE ")
				.append("c.subscription_id = s.subscription_id AND ");
		PreparedStatementSupport supp = new PreparedStatementSupport();
		// An id above -1 takes precedence, and the customer id and universal identifier are then
		// ignored even if set.
		if (getId() > -1) {
			sql.append("c.customer_subscription_id = ?");
			supp.add(getId());
		} else if (_customerId > -1 && getReferenceString() != null) {
			sql.append("c.customer_id = ? AND s.universal_identifier = ?");
			supp.add(_customerId);
			supp.add(getReferenceString());
		} else throw new NoDataException("Both id and universal identifier/customer id are null");
		// The statement is set only once the WHERE clause is complete, so the SQL and the bound
		// values stay in step.
		supp.setSql(sql);
		// The finally block disconnects on every path, including the NoDataException thrown when
		// no row matches.
		db.connect();
		try {
			PreparedStatement pst = supp.bindValues(db);
			ResultSet rs = pst.executeQuery();
			// Only the first row is read; if several rows match the customer and universal
			// identifier, the rest are ignored.
			if (rs.next()) {
				// A lookup by customer and universal identifier fills in the id here, and
				// loadFeatures queries by getId(), so this must come first.
				setId(rs.getLong("customer_subscription_id"));
				loadFromResultSet(rs);
				loadFeatures();
			} else throw new NoDataException("No such customer subscription: id-" + getId() +
				", customer id: " + _customerId +
				", universal identifier-" + getReferenceString());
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
		_subscriptionId = rs.getLong("subscription_id");
		_customerId = rs.getLong("customer_id");
		_startDate = rs.getTimestamp("start_date");
		_endDate = rs.getTimestamp("end_date");
		_amountPaid = rs.getFloat("amount_paid");
		_promotionId = rs.getLong("promotion_id");
		// getLong returns 0 for SQL NULL, so wasNull is checked right after that read to keep "no
		// promotion" as -1 rather than 0.
		if (rs.wasNull()) _promotionId = -1;
	}
	
	/**
	 * Updates the database with the values in this subscription object.
	 *
	 * @throws  SQLException    if a database error occurs
	 */
	@Override
	protected void update()
		throws SQLException {
		
		DBHandle db = getDBHandle();
		StringBuffer sql = new StringBuffer()
			.append("UPDATE customer_subscription SET ")
				.append("subscription_id = ?, ")
				.append("customer_id = ?, ")
				.append("start_date = ?, ")
				.append("end_date = ?, ")
				.append("amount_paid = ?, ")
				.append("promotion_id = ?, ")
				.append("status_id = ? ")
			.append("WHERE customer_subscription_id = ?");
		db.connect();
		try {
			PreparedStatement pst = db.prepareStatement(sql);
			pst.setLong(1, _subscriptionId);
			pst.setLong(2, _customerId);
			if (_startDate != null) pst.setTimestamp(3, new Timestamp(_startDate.getTime()));
			else pst.setNull(3, java.sql.Types.TIMESTAMP);
			if (_endDate != null) pst.setTimestamp(4, new Timestamp(_endDate.getTime()));
			else pst.setNull(4, java.sql.Types.TIMESTAMP);
			// The getter is written, not the field, so a calculated subscription stores the
			// current sum of its active features.
			pst.setFloat(5, getAmountPaid());
			if (_promotionId > -1) pst.setLong(6, _promotionId);
			else pst.setNull(6, java.sql.Types.NUMERIC);
			pst.setInt(7, getStatus());
			pst.setLong(8, getId());
			pst.executeUpdate();
			// Features are saved after the row, and each is given this subscription's id as its
			// owner.
			saveFeatures();
		} finally {db.disconnect();}
	}
	
	/**
	 * Inserts this subscription as a new customer subscription
	 *
	 * @throws  SQLException    if a database error occurs
	 */
	@Override
	protected void insert()
		throws SQLException {
		
		DBHandle db = getDBHandle();
		StringBuffer sql = new StringBuffer()
			.append("INSERT INTO customer_subscription ")
				.append("(")
					.append("subscription_id, ")
					.append("customer_id, ")
					.append("start_date, ")
					.append("end_date, ")
					.append("amount_paid, ")
					.append("promotion_id, ")
					.append("status_id, ")
					.append("creation_date")
				.append(") ")
			.append("VALUES (?, ?, ?, ?, ?, ?, ?, now())");
		db.connect();
		try {
			PreparedStatement pst = db.prepareStatement(sql);
			pst.setLong(1, _subscriptionId);
			pst.setLong(2, _customerId);
			if (_startDate != null) pst.setTimestamp(3, new Timestamp(_startDate.getTime()));
			else pst.setNull(3, java.sql.Types.TIMESTAMP);
			if (_endDate != null) pst.setTimestamp(4, new Timestamp(_endDate.getTime()));
			else pst.setNull(4, java.sql.Types.TIMESTAMP);
			pst.setFloat(5, getAmountPaid());
			if (_promotionId > -1) pst.setLong(6, _promotionId);
			else pst.setNull(6, java.sql.Types.NUMERIC);
			pst.setInt(7, getStatus());
			pst.executeUpdate();
			// The new id must be set before saveFeatures, which copies getId() into every feature
			// as its customer subscription id.
			setId(db.getLastId(null));
			saveFeatures();
		} finally {db.disconnect();}
	}
	
	/**
	 * Loads the details of the features of this subscription.
	 *
	 * @throws  SQLException    if a database error occurs
	 * @throws  NoDataException if no data exists for the given id
	 * @see     #loadFeatures
	 */
	public void loadDetails()
		throws
			SQLException,
			NoDataException {
		
		loadFeatures();
	}
	
	/**
	 * Loads the features with the details of this customer subscription.
	 * Features that reference a subscription have that subscription loaded too.
	 *
	 * @see     #loadDetails
	 * @throws  SQLException    if a database error occurs
	 * @throws  NoDataException if no data exists for the given id
	 */
	@Override
	public void loadFeatures()
		throws
			SQLException,
			NoDataException {
		
		DBHandle db = getDBHandle();
		// The LEFT JOIN follows customer_subscription_detail d, whose column its ON clause uses.
		// Details without an option still come back, with every o_ column NULL. The f_ aliases
		// must match the names CustomerSubscriptionDetail.loadFromResultSet reads.
		StringBuffer sql = new StringBuffer()
			.append("SELECT d.customer_subscription_detail_id, ")
				.append("f.subscription_id f_subscription_id, ")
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
			.append("FROM ")
				.append("subscription_feature f, ")
				.append("customer_subscription_detail d ")
				.append("LEFT JOIN subscription_feature_option o ")
				.append("ON (d.subscription_feature_option_id = o.subscription_feature_option_id) ")
			.append("WHERE d.customer_subscription_id = ? ")
				.append("AND d.subscription_feature_id = f.subscription_feature_id");
		db.connect();
		try {
			PreparedStatement pst = db.prepareStatement(sql);
			pst.setLong(1, getId());
			ResultSet rs = pst.executeQuery();
			// The list is cleared only after the query has run, so a failed query keeps the
			// features loaded before, and a successful reload replaces rather than appends.
			clearFeatures();
			while (rs.next()) {
				// The ids are set before loadFromResultSet, which uses the subscription feature id
				// for the option it builds.
				CustomerSubscriptionDetail f = new CustomerSubscriptionDetail(rs.getLong("customer_subscription_detail_id"), db);
				f.setSubscriptionId(rs.getLong("f_subscription_id"));
				f.setCustomerSubscriptionId(getId());
				f.setSubscriptionFeatureId(rs.getLong("subscription_feature_id"));
				f.loadFromResultSet(rs);
				addFeature(f);
			}
			// Linked subscriptions are loaded in a second pass, after every row has been read, not
			// while the result set is being iterated.
			Vector features = getFeatures();
			int size = features.size();
			for (int i = 0; i < size; ++i) {
				CustomerSubscriptionDetail f = (CustomerSubscriptionDetail)features.get(i);
				if (f.hasFeatureSubscription()) f.loadSubscription();
			}
		} finally {db.disconnect();}
	}
	
	/**
	 * Saves the features associated with this customer subscription.
	 *
	 * @throws  SQLException    if a database error occurs
	 */
	@Override
	protected void saveFeatures()
		throws SQLException {
		
		Vector features = getFeatures();
		int size = features.size();
		for (int i = 0; i < size; ++i) {
			CustomerSubscriptionDetail f = (CustomerSubscriptionDetail)features.get(i);
			// The owner id is set again on every save, so features added before this subscription
			// had an id are saved with the current one.
			f.setCustomerSubscriptionId(getId());
			f.save();
		}
	}
	
	/**
	 * Sets the id of the customer associated with this subscription.
	 *
	 * @param   customerId  customer id
	 */
	public void setCustomerId(long customerId) {_customerId = customerId;}
	
	/**
	 * Returns the id of the customer associated with this subscription.
	 *
	 * @return  customer id
	 */
	public long getCustomerId() {return _customerId;}
	
	/**
	 * Sets the id for the original subscription.
	 *
	 * @param   subscriptionId  subscription id
	 */
	public void setSubscriptionId(long subscriptionId) {_subscriptionId = subscriptionId;}
	
	/**
	 * Returns the id of the original subscription.
	 *
	 * @return  subscription id
	 */
	public long getSubscriptionId() {return _subscriptionId;}
	
	/**
	 * Returns a vector of the active features of this customer subscription.
	 *
	 * @see     CustomerSubscriptionDetail
	 * @return  vector of active features (may be empty)
	 */
	public Vector getActiveFeatures() {
		Vector features = getFeatures();
		int size = features.size();
		Vector ret = new Vector(size);
		for (int i = 0; i < size; ++i) {
			CustomerSubscriptionDetail f = (CustomerSubscriptionDetail)features.get(i);
			// Active means ACTIVE status and an end date that is absent or strictly in the future.
			// The start date is not checked, so a feature that has not started yet still counts.
			if (f.getStatus() == StatusType.ACTIVE.getValue()
			&& (f.getEndDate() == null || f.getEndDate().getTime() > System.currentTimeMillis()))
				ret.add(f);
		}
		return ret;
	}
	
	/**
	 * Gets the feature with the given id.
	 *
	 * @param   id      id of feature to find
	 * @return  feature with given id, null if not found
	 */
	@Override
	public SubscriptionFeature getFeature(long id) {
		// Only active features are searched, and the match is on the subscription feature id, not
		// the detail's own id.
		Vector features = getActiveFeatures();
		int size = features.size();
		for (int i = 0; i < size; ++i) {
			CustomerSubscriptionDetail feature = (CustomerSubscriptionDetail)features.get(i);
			if (feature.getSubscriptionFeatureId() == id)
				return feature;
		}
		return null;
	}
	
	/**
	 * Gets the feature with the given universal identifier.
	 *
	 * @param   identifier  universal identifier of feature to find
	 * @return  feature with given universal identifier, null if not found
	 */
	@Override
	public SubscriptionFeature getFeature(String identifier) {
		// Only active features are searched; the match on universal identifier is case-sensitive
		// and returns the first hit.
		Vector features = getActiveFeatures();
		int size = features.size();
		for (int i = 0; i < size; ++i) {
			SubscriptionFeature feature = (SubscriptionFeature)features.get(i);
			if (feature.getReferenceString().equals(identifier))
				return feature;
		}
		return null;
	}
	
	/**
	 * Sets the start date for this subscription.
	 *
	 * @param   start   start date
	 */
	public void setStartDate(Date start) {_startDate = start;}
	
	/**
	 * Returns the start date for this subscription.
	 *
	 * @return  start date
	 */
	public Date getStartDate() {return _startDate;}
	
	/**
	 * Sets the end date for this subscription.
	 *
	 * @param   end     end date
	 */
	public void setEndDate(Date end) {_endDate = end;}
	
	/**
	 * Returns the end date for this subscription.
	 *
	 * @return  end date
	 */
	public Date getEndDate() {return _endDate;}
	
	/**
	 * Calculates the price of this subscription based on the active
	 * subscription features associated with it. For each active feature
	 * the amount paid is added to _amountPaid.
	 */
	protected void calculatePrice() {
		// Features with no stored amount (-1) add nothing: active amounts 5.0, -1 and 2.5 give
		// 7.5. The result replaces _amountPaid, so any amount set earlier is lost.
		Vector features = getActiveFeatures();
		float total = 0f;
		int size = features.size();
		for (int i = 0; i < size; ++i) {
			CustomerSubscriptionDetail feature = (CustomerSubscriptionDetail)features.get(i);
			if (feature.getAmountPaid() > -1) total += feature.getAmountPaid();
		}
		_amountPaid = total;
	}
	
	/**
	 * Sets the amount paid for this subscription. If the calculated
	 * flag is set, this amount will not be used. It is saved in the database,
	 * so if the subscription's calculated flag is switched off, this is
	 * what should be used for the amount paid.
	 *
	 * @param   amount  amount paid
	 */
	public void setAmountPaid(float amount) {_amountPaid = amount;}
	
	/**
	 * Returns the price of this subscription. If the calculated flag
	 * is set, <code>calculatePrice</code> will be called to get the price.
	 *
	 * @return  price of this subscription
	 */
	public float getAmountPaid() {
		// Has a side effect: _amountPaid is overwritten on every call while the calculated flag is
		// set.
		if (isCalculated()) calculatePrice();
		return _amountPaid;
	}
	
	/**
	 * Sets the promotion id for this customer subscription.
	 *
	 * @param   promotionId         promotion id
	 */
	public void setPromotionId(long promotionId) {_promotionId = promotionId;}
	
	/**
	 * Returns the promotion id for this customer subscription.
	 *
	 * @return  promotion id
	 */
	public long getPromotionId() {return _promotionId;}
	
	/**
	 * Returns the total cost of this order item.
	 *
	 * @return  cost
	 */
	public float getCost() {return getAmountPaid();}
	
	/**
	 * Returns the quantity of this order item.
	 *
	 * @return  quantity
	 */
	public int getQuantity() {return 1;}
	
	/**
	 * Gets all the active features with the given key.
	 *
	 * @return  vector of features (may be empty)
	 */
	public Vector getActiveFeatures(String id) {
		// Filters active features by exact universal identifier; unlike getFeature, it returns
		// every match.
		Vector features = getActiveFeatures();
		Vector tmp = new Vector();
		int size = features.size();
		for (int i = 0; i < size; ++i) {
			CustomerSubscriptionDetail d = (CustomerSubscriptionDetail)features.get(i);
			if (d.getReferenceString().equals(id))
				tmp.add(d);
		}
		return tmp;
	}
	
	/**
	 * Gets all the features with the given key.
	 *
	 * @return  vector of features (may be empty)
	 */
	public Vector getFeatures(String id) {
		// Same filter as getActiveFeatures(String), but over all features, including inactive and
		// expired ones.
		Vector features = getFeatures();
		Vector tmp = new Vector();
		int size = features.size();
		for (int i = 0; i < size; ++i) {
			CustomerSubscriptionDetail d = (CustomerSubscriptionDetail)features.get(i);
			if (d.getReferenceString().equals(id))
				tmp.add(d);
		}
		return tmp;
	}
	
	/**
	 * Returns the order items that make up this customer subscription: this
	 * subscription first, followed by all the active subscription features.
	 *
	 * @return  array of order items
	 */
	public OrderItem[] getOrderItems() {
		Vector features = getActiveFeatures();
		// One slot more than the active features: with three active features the array holds four
		// items, with this subscription at index 0.
		OrderItem[] ret = new OrderItem[features.size() + 1];
		ret[0] = this;
		int size = features.size();
		for (int i = 0; i < size; ++i)
			ret[i+1] = (OrderItem)features.get(i);
		return ret;
	}
}
