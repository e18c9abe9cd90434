/*
 * Tests a catalogue Subscription: loading by id and by reference with features, ordered options
 * and the linked feature subscription, in-memory lookups and removal, and saving changes to nested
 * features and options. Loading an unknown id or reference, or an object with neither set, must
 * throw NoDataException, and saving a TrialSubscription must fail with an SQLException.
 */
package com.drasavex.customer.product.subscription;

import com.drasavex.sql.NoDataException;

import java.util.Vector;

import static org.junit.Assert.*;

import org.junit.Test;

public class SubscriptionTest extends SubscriptionTestCase {

    /**
     * option vectors are raw, so each entry is cast to Product to read its reference.
     */
    private static String ref(Object product) {
        return ((com.drasavex.customer.product.Product)product).getReferenceString();
    }

    @Test
    public void subscriptionLoadsByIdAndIdentifierWithFeaturesAndOptions() throws Exception {
        Subscription saved = saveSubscription();
        String n = saved.getReferenceString().substring("hosting-".length());
        Subscription byId = new Subscription(saved.getId(), _db);
        byId.init();
        Subscription byKey = new Subscription(saved.getReferenceString(), _db);
        byKey.init();
        assertEquals(saved.getId(), byKey.getId());
        for (Subscription s : new Subscription[] {byId, byKey}) {
            assertEquals("Hosting", s.getName());
            assertEquals("Web hosting", s.getDescription());
            assertEquals(20, s.getRegularPrice(), 0.001);
            assertSame(SubscriptionType.CONTENT_HOSTING, s.getType());
            assertEquals(ACTIVE, s.getStatus());
            Vector features = s.getFeatures();
            assertEquals(2, features.size());
            SubscriptionFeature disk = s.getFeatureAt(0);
            assertEquals("disk-" + n, disk.getReferenceString());
            // options come back ordered by order id, 50gb (order 1) before 10gb (order 2), the
            // reverse of the order they were added.
            assertEquals("disk-" + n + "-50gb", ref(disk.getOptions().get(0)));
            assertEquals("disk-" + n + "-10gb", ref(disk.getOptions().get(1)));
            // the disk feature has no feature subscription id, while mail points at "extra-N",
            // saved as HOSTED_EMAIL.
            assertFalse(disk.hasFeatureSubscription());
            SubscriptionFeature mail = s.getFeatureAt(1);
            assertEquals("Extra storage", mail.getFeatureSubscription().getName());
            assertSame(SubscriptionType.HOSTED_EMAIL, mail.getFeatureSubscription().getType());
        }
        SubscriptionFeature disk = byId.getFeatureAt(0);
        assertSame(disk, byId.getFeature(disk.getId()));
        assertSame(byId.getFeatureAt(1), byId.getFeature("mail-" + n));
        // an unknown id and index 2, past the two features, give null rather than an exception.
        assertNull(byId.getFeature(-5L));
        assertNull(byId.getFeatureAt(2));
        // removal returns the removed feature and shrinks the list; nothing is saved afterwards.
        assertSame(disk, byId.removeFeatureAt(0));
        assertEquals(1, byId.getFeatures().size());
    }

    @Test
    public void changedSubscriptionIsUpdatedWithItsFeatures() throws Exception {
        // reloaded so the features and options carry ids, which lets save() update them; the
        // counts after init() show nothing was added.
        Subscription s = new Subscription(saveSubscription().getId(), _db);
        s.init();
        s.setName("Hosting Plus");
        s.setIsCalculated(true);
        s.getFeatureAt(0).setDisplayText("Disk space");
        ((SubscriptionFeatureOption)s.getFeatureAt(0).getOptions().get(0)).setUnitPrice(12);
        s.save();
        s.init();
        assertEquals("Hosting Plus", s.getName());
        assertTrue(s.isCalculated());
        assertEquals(2, s.getFeatures().size());
        assertEquals("Disk space", s.getFeatureAt(0).getDisplayText());
        assertEquals(2, s.getFeatureAt(0).getOptions().size());
        assertEquals(12, ((SubscriptionFeatureOption)s.getFeatureAt(0).getOptions().get(0)).getUnitPrice(), 0.001);
    }

    @Test
    public void unknownOrUnnamedSubscriptionIsNoData() throws Exception {
        // covers an unknown id, an unknown reference, and two objects with neither set, one of
        // them a CustomerSubscription; each init() must throw NoDataException, which the empty
        // catch accepts.
        Subscription[] unknown = {new Subscription(999999999L, _db),
            new Subscription("no-such-subscription", _db), new Subscription(_db),
            new CustomerSubscription(_db)};
        for (Subscription s : unknown) {
            try {
                s.init();
                fail("init() of " + s.getId() + "/" + s.getReferenceString());
            } catch (NoDataException e) {
            }
        }
    }

    @Test
    public void trialSubscriptionIsNeverSaved() {
        TrialSubscription trial = new TrialSubscription(_db);
        trial.setType(SubscriptionType.TRIAL_SUBSCRIPTION);
        try {
            trial.save();
            fail("saved a trial subscription");
        } catch (java.sql.SQLException e) {
            // the test expects save() to reject the trial with this exact message.
            assertEquals("Cannot insert trial exceptions", e.getMessage());
        }
    }
}
