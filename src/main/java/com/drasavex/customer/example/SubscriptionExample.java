package com.drasavex.customer.example;

import com.drasavex.customer.product.OrderItem;
import com.drasavex.customer.product.subscription.CustomerSubscription;
import com.drasavex.customer.product.subscription.CustomerSubscriptionDetail;
import com.drasavex.customer.product.subscription.Subscription;
import com.drasavex.customer.product.subscription.SubscriptionFeature;
import com.drasavex.customer.product.subscription.SubscriptionFeatureOption;
import com.drasavex.customer.product.subscription.SubscriptionType;
import com.drasavex.sql.DBConfig;
import com.drasavex.sql.DBHandle;
import com.drasavex.sql.DBHandleFactory;
import com.drasavex.util.StaticProperties;
import com.drasavex.util.StatusType;

import java.util.Date;

/**
 * The library's part of an order: a subscription is put in the catalogue,
 * a customer subscribes to it choosing one option of each feature, and the
 * customer subscription is loaded back with its order items.
 * The database is the one of <code>scripts/db.sh</code>, or the one that the
 * system property <code>customer.db.url</code> names.
 */
public class SubscriptionExample {

    private static final int ACTIVE = StatusType.ACTIVE.getValue();

    public static void main(String[] args) throws Exception {
        DBConfig config = new DBConfig(System.getProperty("customer.db.url",
            "jdbc:mariadb://127.0.0.1:3307/customer"), "customer", "customer");
        StaticProperties.setProperty("customer.db.config", config);
        DBHandle db = DBHandleFactory.getDBHandle(config);
        String key = "hosting-" + System.currentTimeMillis();

        // the catalogue: a subscription of two features, each with two options
        Subscription hosting = new Subscription(db);
        hosting.setReferenceString(key);
        hosting.setName("Web Hosting");
        hosting.setShortDescription("Hosting with disk space and mailboxes");
        hosting.setRegularPrice(9.95f);
        hosting.setType(SubscriptionType.CONTENT_HOSTING);
        hosting.setStatus(ACTIVE);
        hosting.addFeature(feature(db, key + "-disk", "Disk space", "10 GB", 2, "50 GB", 8));
        hosting.addFeature(feature(db, key + "-mail", "Mailboxes", "5 mailboxes", 1, "25 mailboxes", 4));
        hosting.save();

        // the customer chooses the larger disk and the smaller mail option
        long customerId = 1001;
        Subscription catalogue = new Subscription(key, db);
        catalogue.init();
        CustomerSubscription order = new CustomerSubscription(db);
        order.setCustomerId(customerId);
        order.setSubscriptionId(catalogue.getId());
        order.setStartDate(new Date());
        order.setAmountPaid(catalogue.getRegularPrice());
        order.setStatus(ACTIVE);
        order.addFeature(detail(db, catalogue.getFeature(key + "-disk"), 1));
        order.addFeature(detail(db, catalogue.getFeature(key + "-mail"), 0));
        order.save();

        CustomerSubscription loaded = new CustomerSubscription(key, customerId, db);
        loaded.init();
        System.out.println("Subscription: " + loaded.getName());
        OrderItem[] items = loaded.getOrderItems();
        for (int i = 0; i < items.length; i++) {
            String name = i == 0 ? loaded.getName()
                : ((CustomerSubscriptionDetail)items[i]).getOption().getDisplayText();
            System.out.println("  " + name + ": " + items[i].getCost());
        }
        System.out.println("Amount paid: " + loaded.getAmountPaid());
    }

    // a feature with two options, priced per month
    private static SubscriptionFeature feature(DBHandle db, String key, String text,
        String first, float firstPrice, String second, float secondPrice) {
        SubscriptionFeature f = new SubscriptionFeature(db);
        f.setReferenceString(key);
        f.setDisplayText(text);
        f.setStatus(ACTIVE);
        f.addOption(option(db, key + "-1", first, firstPrice, 1));
        f.addOption(option(db, key + "-2", second, secondPrice, 2));
        return f;
    }

    private static SubscriptionFeatureOption option(DBHandle db, String key, String text,
        float price, int order) {
        SubscriptionFeatureOption o = new SubscriptionFeatureOption(db);
        o.setReferenceString(key);
        o.setDisplayText(text);
        o.setUnitPrice(price);
        o.setNumUnits(1);
        o.setOrderId(order);
        o.setStatus(ACTIVE);
        return o;
    }

    // the customer's detail for the option at index of the feature
    private static CustomerSubscriptionDetail detail(DBHandle db, SubscriptionFeature feature, int index) {
        SubscriptionFeatureOption option = (SubscriptionFeatureOption)feature.getOptions().get(index);
        CustomerSubscriptionDetail d = new CustomerSubscriptionDetail(db);
        d.load(feature, option.getId());
        d.setAmountPaid(option.getUnitPrice());
        d.setStartDate(new Date());
        return d;
    }
}
