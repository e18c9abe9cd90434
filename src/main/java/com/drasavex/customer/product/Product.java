package com.drasavex.customer.product;

import com.drasavex.sql.DBHandle;
import com.drasavex.sql.DatabaseEntity;
import com.drasavex.sql.NoDataException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A product of the catalogue, made up of <code>ProductFeatures</code>.
 */
public class Product extends DatabaseEntity {

    private String _referenceString;
    private String _name;
    private String _shortDescription;
    private float _regularPrice;
    protected Vector _features;

    /**
     * Constructor that takes a <code>DBHandle</code>.
     * @param db A <code>DBHandle</code>.
     */
    public Product(DBHandle db) {
        super(db);
    }

    /**
     * Constructor that takes an <code>id</code> and a <code>DBHandle</code>.
     * @param id A <code>long</code>.
     * @param db A <code>DBHandle</code>.
     */
    public Product(long id, DBHandle db) {
        super(id, db);
    }

    /**
     * Initializes the object with the information in the database.
     * @throws SQLException
     * @throws NoDataException
     */
    public void init() throws SQLException, NoDataException {
        DBHandle db = getDBHandle();
        StringBuffer sql = new StringBuffer()
            .append("SELECT reference_string, name, short_description, regular_price, ")
            .append("status_id status, creation_date, last_updated ")
            .append("FROM product WHERE product_id = ?");
        db.connect();
        try {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setLong(1, getId());
            ResultSet rs = pst.executeQuery();
            if (!rs.next()) {
                throw new NoDataException("No such product: id-" + getId());
            }
            loadFromResultSet(rs);
        } finally {
            db.disconnect();
        }
    }

    /**
     * Sets the fields of this product from the current row of the
     * <code>ResultSet</code>, read under the labels <code>reference_string</code>,
     * <code>name</code>, <code>short_description</code>, <code>regular_price</code>,
     * <code>status</code>, <code>creation_date</code> and <code>last_updated</code>.
     * @param rs A <code>ResultSet</code>.
     * @throws SQLException
     */
    public void loadFromResultSet(ResultSet rs) throws SQLException {
        _referenceString = rs.getString("reference_string");
        _name = rs.getString("name");
        _shortDescription = rs.getString("short_description");
        _regularPrice = rs.getFloat("regular_price");
        setStatus(rs.getInt("status"));
        setCreationDate(rs.getTimestamp("creation_date"));
        setLastUpdated(rs.getTimestamp("last_updated"));
    }

    /**
     * Updates this product in the database.
     * @throws SQLException
     */
    protected void update() throws SQLException {
        DBHandle db = getDBHandle();
        StringBuffer sql = new StringBuffer()
            .append("UPDATE product SET reference_string = ?, name = ?, short_description = ?, ")
            .append("regular_price = ?, status_id = ? ")
            .append("WHERE product_id = ?");
        db.connect();
        try {
            PreparedStatement pst = db.prepareStatement(sql);
            setValues(pst);
            pst.setLong(6, getId()); // where clause
            pst.executeUpdate();
        } finally {
            db.disconnect();
        }
    }

    /**
     * Inserts this product into the database.
     * @throws SQLException
     */
    protected void insert() throws SQLException {
        DBHandle db = getDBHandle();
        StringBuffer sql = new StringBuffer()
            .append("INSERT INTO product ")
            .append("(reference_string, name, short_description, regular_price, status_id, creation_date) ")
            .append("VALUES (?, ?, ?, ?, ?, now())");
        db.connect();
        try {
            PreparedStatement pst = db.prepareStatement(sql);
            setValues(pst);
            pst.executeUpdate();
            setId(db.getLastId(null));
        } finally {
            db.disconnect();
        }
    }

    // the first five values of update and insert
    private void setValues(PreparedStatement pst) throws SQLException {
        pst.setString(1, _referenceString);
        pst.setString(2, _name);
        pst.setString(3, getDescription());
        pst.setFloat(4, _regularPrice);
        pst.setInt(5, getStatus());
    }

    /**
     * Loads the <code>ProductFeatures</code> of this <code>Product</code>.
     * @throws SQLException
     * @throws NoDataException
     */
    public void loadFeatures() throws SQLException, NoDataException {
        DBHandle db = getDBHandle();
        StringBuffer sql = new StringBuffer()
            .append("SELECT product_feature_id FROM product_feature WHERE product_id = ? ")
            .append("ORDER BY product_feature_group_id, order_id");
        db.connect();
        try {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setLong(1, getId());
            ResultSet rs = pst.executeQuery();
            _features = new Vector();
            while (rs.next()) {
                _features.add(new ProductFeature(rs.getLong("product_feature_id"), db));
            }
            int size = _features.size();
            for (int i = 0; i < size; i++) {
                ((ProductFeature)_features.get(i)).init();
            }
        } finally {
            db.disconnect();
        }
    }

    /**
     * Gets the features of this <code>Product</code>.
     * @return A <code>Vector</code>, null until loaded.
     */
    public Vector getFeatures() {
        return _features;
    }

    public void setReferenceString(String referenceString) {
        _referenceString = referenceString;
    }

    public String getReferenceString() {
        return _referenceString;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setShortDescription(String description) {
        _shortDescription = description;
    }

    public String getShortDescription() {
        return _shortDescription;
    }

    /**
     * Gets the description that is saved: the short description.
     * @return A <code>String</code>.
     */
    public String getDescription() {
        return _shortDescription;
    }

    public void setRegularPrice(float price) {
        _regularPrice = price;
    }

    public float getRegularPrice() {
        return _regularPrice;
    }
}
