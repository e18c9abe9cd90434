/*
 * Defines eight fixed subscription type constants and loads their names and descriptions from the
 * active rows of the subscription_type table when the class loads. Each constant adds itself to a
 * shared list as it is built, and evaluate finds a type by id in that list, so loadData needs
 * every constant to exist before the static block runs.
 */
package com.drasavex.customer.product.subscription;

import com.drasavex.sql.DBHandle;
import com.drasavex.util.DatabaseConstant;
import com.drasavex.util.StatusType;
import com.drasavex.web.servlet.BaseConfigServlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class SubscriptionType extends DatabaseConstant {

    public static final SubscriptionType TRIAL_SUBSCRIPTION = new SubscriptionType(1);
    public static final SubscriptionType CONTENT_HOSTING = new SubscriptionType(2);
    public static final SubscriptionType HOSTED_EMAIL = new SubscriptionType(3);
    public static final SubscriptionType EMAILING_SERVICE = new SubscriptionType(4);
    public static final SubscriptionType WEBSITE_TOOLS = new SubscriptionType(5);
    public static final SubscriptionType SMALL_BUSINESS = new SubscriptionType(6);
    public static final SubscriptionType DATA_COLLECTION = new SubscriptionType(7);
    public static final SubscriptionType ADVERTISING = new SubscriptionType(8);

    /**
     * Set only by loadData, and stays null for a constant whose id has no active row.
     */
    private String _name;
    /**
     * This field has no initializer, so nothing resets it after the constants above add
     * themselves. Static initializers run in textual order, so an initializer here would run after
     * them and drop all eight entries.
     */
    private static Vector _types;

    static {
        // A SQLException here surfaces as an ExceptionInInitializerError on the first use of the
        // class.
        loadData();
    }

    private SubscriptionType(int id) {
        this(id, null);
        // The list is created here because the first constant is built before any other static
        // code runs.
        if (_types == null) {
            _types = new Vector();
        }
        _types.add(this);
    }

    /**
     * Unlike the private constructor, this one does not add the instance to _types, so evaluate
     * cannot find it.
     */
    protected SubscriptionType(int id, String desc) {
        super(id, desc);
    }

    private void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public static SubscriptionType evaluate(int id) {
        return (SubscriptionType)evaluate(id, _types);
    }

    public static void loadData()
    {
        StringBuffer sql = new StringBuffer()
            .append("SELECT subscription_type_id, name, description ")
            .append("FROM subscription_type ")
            .append("WHERE status_id = ?");

        DBHandle db = null;
        try {
            db = BaseConfigServlet.getWebappProperties().getDBHandle("customer.db.config");
            db.connect();
            PreparedStatement pst = db.prepareStatement(sql);
            pst.setInt(1, StatusType.ACTIVE.getValue());
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                // A row whose id evaluate cannot match, giving null, is skipped.
                SubscriptionType t = evaluate(rs.getInt("subscription_type_id"));
                if (t != null) {
                    t.setName(rs.getString("name"));
                    t.setDescription(rs.getString("description"));
                }
            }
        } catch (SQLException sqle) {
            throw new RuntimeException("Could not load subscription types", sqle);
        } finally {
            if (db != null) {
                try {
                    // A failed disconnect is ignored so it cannot replace an earlier exception.
                    db.disconnect();
                } catch (SQLException sqle) {
                }
            }
        }
    }

    /**
     * Returns the shared static list itself, so changes made through it affect evaluate.
     */
    public Vector getTypes() {
        return _types;
    }

    public static DatabaseConstant getInstance() {
        return CONTENT_HOSTING;
    }
}
