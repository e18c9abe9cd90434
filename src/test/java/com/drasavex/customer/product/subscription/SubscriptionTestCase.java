/*
 * Shared fixture for the subscription tests, which all use the _db from DatabaseTestCase.
 * saveSubscription() saves "extra-N" first, so its id exists to set on the mail feature, then
 * saves the catalogue with its features and options in one call. feature() and option() only build
 * unsaved objects with fixed test values.
 */
package com.drasavex.customer.product.subscription;

import com.drasavex.customer.DatabaseTestCase;
import com.drasavex.util.StatusType;

/**
 * Saves a catalogue subscription "hosting-N" of two features: "disk-N" with
 * options "disk-N-10gb" (order 2) and "disk-N-50gb" (order 1), and "mail-N",
 * which names the feature subscription "extra-N", with options "mail-N-5"
 * and "mail-N-basic" (no price, units or order).
 */
public abstract class SubscriptionTestCase extends DatabaseTestCase {

    /**
     * the int form of the ACTIVE status, used for every status the fixture sets and tests compare.
     */
    protected static final int ACTIVE = StatusType.ACTIVE.getValue();

    protected static Subscription saveSubscription() throws Exception {
        // one suffix per call, shared by all references in that catalogue; the tests strip
        // "hosting-" to recover it.
        long n = unique();
        Subscription extra = new Subscription(_db);
        extra.setReferenceString("extra-" + n);
        extra.setName("Extra storage");
        extra.setType(SubscriptionType.HOSTED_EMAIL);
        extra.save();

        Subscription s = new Subscription(_db);
        s.setReferenceString("hosting-" + n);
        s.setName("Hosting");
        s.setShortDescription("Web hosting");
        s.setRegularPrice(20);
        s.setType(SubscriptionType.CONTENT_HOSTING);
        s.setStatus(ACTIVE);
        SubscriptionFeature disk = feature("disk-" + n, 4);
        disk.addOption(option("disk-" + n + "-10gb", 5, 10, 2));
        disk.addOption(option("disk-" + n + "-50gb", 15, 50, 1));
        s.addFeature(disk);
        SubscriptionFeature mail = feature("mail-" + n, 1);
        mail.setFeatureSubscriptionId(extra.getId());
        mail.addOption(option("mail-" + n + "-5", 2, 5, 1));
        SubscriptionFeatureOption basic = new SubscriptionFeatureOption(_db);
        basic.setReferenceString("mail-" + n + "-basic");
        mail.addOption(basic);
        s.addFeature(mail);
        // the single save writes the subscription with its nested features and options, which the
        // tests then find by id and reference.
        s.save();
        return s;
    }

    private static SubscriptionFeature feature(String id, float price) {
        SubscriptionFeature f = new SubscriptionFeature(_db);
        f.setReferenceString(id);
        // the reference doubles as display text until a test changes it.
        f.setDisplayText(id);
        f.setShortDescription("Feature " + id);
        f.setRegularPrice(price);
        f.setStatus(ACTIVE);
        return f;
    }

    private static SubscriptionFeatureOption option(String id, float price, int units, int order) {
        SubscriptionFeatureOption o = new SubscriptionFeatureOption(_db);
        o.setReferenceString(id);
        // display text is the unit count, e.g. "10 units" for the 10gb option.
        o.setDisplayText(units + " units");
        o.setUnitPrice(price);
        o.setNumUnits(units);
        o.setOrderId(order);
        o.setStatus(ACTIVE);
        return o;
    }
}
