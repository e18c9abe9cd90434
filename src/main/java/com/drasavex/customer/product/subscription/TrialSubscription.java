/*
 * Holds a trial subscription in memory, with start and expiration dates kept as plain fields. Both
 * inherited persistence hooks always throw, so an instance can be built and read but is never
 * written through update or insert.
 */
package com.drasavex.customer.product.subscription;

import com.drasavex.sql.DBHandle;

import java.sql.SQLException;
import java.util.Date;

/**
 * Used for special exceptions for trial product subscriptions
 *
 */
public class TrialSubscription extends Subscription {

    private Date _startDate;
    private Date _expirationDate;

    public TrialSubscription(DBHandle db) {
        super(-1L, db);
    }

    protected void update()
        throws SQLException {

        throw new SQLException("Cannot update trial exceptions");
    }

    protected void insert()
        throws SQLException {

        throw new SQLException("Cannot insert trial exceptions");
    }

    public void setStartDate(Date start) {
        _startDate = start;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public void setExpirationDate(Date exp) {
        _expirationDate = exp;
    }

    public Date getExpirationDate() {
        return _expirationDate;
    }
}
