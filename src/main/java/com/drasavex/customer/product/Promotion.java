/*
 * Maps one row of the promotion table onto a promotion with a feature id, name, description,
 * price, optional start and end dates and a status. init reads the row by promotion_id, and the
 * inherited save either inserts or updates it; both writes bind their first seven values through
 * setValues. Each method calls connect and then disconnect in finally. Called inside another
 * entity's connect, a method shares that open connection, and only the outermost disconnect closes
 * it.
 */
package com.drasavex.customer.product;

import com.drasavex.sql.DBHandle;
import com.drasavex.sql.DatabaseEntity;
import com.drasavex.sql.NoDataException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class Promotion extends DatabaseEntity {

    private long _productFeatureId;
    private String _name;
    private String _description;
    private double _price;
    private Date _startDate;
    private Date _endDate;

    /**
     * There is no constructor that takes only a DBHandle, so a new promotion is made with an id of
     * -1; save inserts only when the id is -1 and updates otherwise.
     */
    public Promotion(long id, DBHandle db) {
        super(id, db);
    }

    // overriding
    public void init() throws SQLException, NoDataException {
        DBHandle db = getDBHandle();
        StringBuffer sql = new StringBuffer()
            .append("SELECT product_feature_id, name, description, price, start_date, end_date, ")
            .append("status_id, creation_date, last_updated ")
            .append("FROM promotion WHERE promotion_id = ?");
        db.connect();
        try {
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setLong(1, getId());
            ResultSet rs = pst.executeQuery();
            // When no row matches, the fields keep their values and NoDataException is thrown; the
            // finally block still releases the connection.
            if (rs.next()) {
                _productFeatureId = rs.getLong("product_feature_id");
                _name = rs.getString("name");
                _description = rs.getString("description");
                _price = rs.getDouble("price");
                _startDate = rs.getTimestamp("start_date");
                _endDate = rs.getTimestamp("end_date");
                // The status is read under the column name status_id, whereas Product aliases it
                // to status.
                setStatus(rs.getInt("status_id"));
                setCreationDate(rs.getTimestamp("creation_date"));
                setLastUpdated(rs.getTimestamp("last_updated"));
            } else {
                throw new NoDataException("No such promotion: id-" + getId());
            }
        } finally {
            db.disconnect();
        }
    }

    // overriding method
    protected void update() throws SQLException {
        DBHandle db = getDBHandle();
        StringBuffer sql = new StringBuffer()
            .append("UPDATE promotion SET product_feature_id = ?, name = ?, description = ?, ")
            .append("price = ?, start_date = ?, end_date = ?, status_id = ? ")
            .append("WHERE promotion_id = ?");
        db.connect();
        try {
            PreparedStatement pst = db.prepareStatement(sql);
            setValues(pst);
            // Parameter 8 is the WHERE id, placed after the seven SET values that setValues binds;
            // creation_date is left as it is.
            pst.setLong(8, getId()); // where clause
            pst.executeUpdate();
        } finally {
            db.disconnect();
        }
    }

    // overriding method
    protected void insert() throws SQLException {
        DBHandle db = getDBHandle();
        StringBuffer sql = new StringBuffer()
            .append("INSERT INTO promotion ")
            .append("(product_feature_id, name, description, price, start_date, end_date, ")
            .append("status_id, creation_date) ")
            .append("VALUES (?, ?, ?, ?, ?, ?, ?, now())");
        db.connect();
        try {
            PreparedStatement pst = db.prepareStatement(sql);
            setValues(pst);
            pst.executeUpdate();
            // LAST_INSERT_ID is read on the connection that ran the insert, so this must run
            // before disconnect. Otherwise the id would come from another connection or fail.
            setId(db.getLastId(null));
        } finally {
            db.disconnect();
        }
    }

    // the first seven values of update and insert
    private void setValues(PreparedStatement pst) throws SQLException {
        pst.setLong(1, _productFeatureId);
        pst.setString(2, _name);
        pst.setString(3, _description);
        pst.setDouble(4, _price);
        // A null date is bound as a typed SQL NULL rather than passed on. Otherwise it would
        // become new Timestamp(0) or fail. A set date keeps its milliseconds through getTime.
        if (_startDate != null) {
            pst.setTimestamp(5, new Timestamp(_startDate.getTime()));
        } else {
            pst.setNull(5, Types.TIMESTAMP);
        }
        if (_endDate != null) {
            pst.setTimestamp(6, new Timestamp(_endDate.getTime()));
        } else {
            pst.setNull(6, Types.TIMESTAMP);
        }
        // Status is the seventh value in both statements; insert takes creation_date from now() in
        // the SQL.
        pst.setInt(7, getStatus());
    }

    public void setProductFeatureId(long id) {
        _productFeatureId = id;
    }

    public long getProductFeatureId() {
        return _productFeatureId;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

    public void setPrice(double price) {
        _price = price;
    }

    public double getPrice() {
        return _price;
    }

    public void setStartDate(Date dt) {
        _startDate = dt;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public void setEndDate(Date dt) {
        _endDate = dt;
    }

    public Date getEndDate() {
        return _endDate;
    }
}
