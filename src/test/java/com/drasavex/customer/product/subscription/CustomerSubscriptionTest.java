/*
 * Tests CustomerSubscription and its CustomerSubscriptionDetail rows against a catalogue from
 * saveSubscription. subscribe() saves one customer subscription with four details, and chose()
 * finds a detail by its option's reference, so assertions do not depend on load order. The tests
 * cover loading by id and by catalogue reference plus customer id, which details count as active,
 * the order items, lookups, updating, and a detail loaded on its own. subscribe() must run before
 * chose() or any "disk-"/"mail-" reference is built, since it sets _n and _customerId.
 */
package com.drasavex.customer.product.subscription;

import com.drasavex.customer.product.OrderItem;

import java.util.Vector;

import static org.junit.Assert.*;

import org.junit.Test;

public class CustomerSubscriptionTest extends SubscriptionTestCase {

    /**
     * the numeric suffix N shared by every reference of the current catalogue, set by subscribe().
     */
    private String _n;
    private long _customerId;

    // subscribes a new customer to a new catalogue subscription: the 10gb disk
    // (5.00) and 5 mailboxes (2.00), an ended 50gb disk and an inactive basic mail
    private CustomerSubscription subscribe() throws Exception {
        Subscription s = saveSubscription();
        // strips "hosting-" to recover N, e.g. "hosting-42" gives "42", from which the feature and
        // option references are rebuilt.
        _n = s.getReferenceString().substring("hosting-".length());
        // reloads the catalogue by reference so that its features and options carry the database
        // ids detail() passes to load().
        Subscription catalogue = new Subscription(s.getReferenceString(), _db);
        catalogue.init();
        SubscriptionFeature disk = catalogue.getFeature("disk-" + _n);
        SubscriptionFeature mail = catalogue.getFeature("mail-" + _n);
        CustomerSubscription cs = new CustomerSubscription(_db);
        cs.addFeature(detail(disk, disk.getOption("disk-" + _n + "-10gb"), 5));
        cs.addFeature(detail(mail, mail.getOption("mail-" + _n + "-5"), 2));
        CustomerSubscriptionDetail ended = detail(disk, disk.getOption("disk-" + _n + "-50gb"), 100);
        // ended yesterday and inactive (status 0) below, these two details are the ones the later
        // tests expect to drop out of the active set.
        ended.setEndDate(days(-1));
        cs.addFeature(ended);
        CustomerSubscriptionDetail inactive = detail(mail, mail.getOption("mail-" + _n + "-basic"), 50);
        inactive.setStatus(0);
        cs.addFeature(inactive);
        _customerId = unique();
        cs.setCustomerId(_customerId);
        cs.setSubscriptionId(catalogue.getId());
        cs.setStartDate(days(-3));
        cs.setEndDate(days(365));
        cs.setAmountPaid(30);
        cs.setStatus(2);
        // one save writes the header and all four details; every reload in the tests expects four
        // details back.
        cs.save();
        return cs;
    }

    private CustomerSubscriptionDetail detail(SubscriptionFeature feature,
        SubscriptionFeatureOption option, float amount) {
        CustomerSubscriptionDetail d = new CustomerSubscriptionDetail(_db);
        d.load(feature, option.getId());
        d.setAmountPaid(amount);
        d.setStartDate(days(-3));
        return d;
    }

    // the detail that chose the option, in whatever order the details load
    private static CustomerSubscriptionDetail chose(CustomerSubscription cs, String option) {
        Vector details = cs.getFeatures();
        for (int i = 0; i < details.size(); i++) {
            CustomerSubscriptionDetail d = (CustomerSubscriptionDetail)details.get(i);
            // options can be null after a detail's option is cleared, so it is checked first;
            // returns null when no detail chose the option, and callers that dereference the
            // result then fail.
            if (d.getOption() != null && d.getOption().getReferenceString().equals(option))
                return d;
        }
        return null;
    }

    @Test
    public void customerSubscriptionLoadsByIdAndByCustomerAndIdentifier() throws Exception {
        CustomerSubscription saved = subscribe();
        assertTrue(saved.getId() > 0);
        CustomerSubscription byId = new CustomerSubscription(saved.getId(), _db);
        byId.init();
        // looked up by the catalogue reference and customer id rather than by id, and must resolve
        // to the same row as saved.
        CustomerSubscription byKey = new CustomerSubscription("hosting-" + _n, _customerId, _db);
        byKey.init();
        assertEquals(saved.getId(), byKey.getId());
        for (CustomerSubscription cs : new CustomerSubscription[] {byId, byKey}) {
            assertEquals("Hosting", cs.getName());
            assertEquals("Web hosting", cs.getDescription());
            // name, description, price and type were never set on the customer subscription; they
            // read back as the catalogue's values, with the catalogue's short description returned
            // by getDescription().
            assertEquals(20, cs.getRegularPrice(), 0.001);
            assertSame(SubscriptionType.CONTENT_HOSTING, cs.getType());
            assertEquals(2, cs.getStatus());
            assertEquals(_customerId, cs.getCustomerId());
            assertEquals(saved.getSubscriptionId(), cs.getSubscriptionId());
            assertEquals(days(365).getTime(), cs.getEndDate().getTime());
            // all four details load, including the ended and inactive ones.
            assertEquals(4, cs.getFeatures().size());
            assertEquals("disk-" + _n, chose(cs, "disk-" + _n + "-10gb").getReferenceString());
            assertEquals("disk-" + _n, chose(cs, "disk-" + _n + "-50gb").getReferenceString());
            assertEquals(0, chose(cs, "mail-" + _n + "-basic").getStatus());
            CustomerSubscriptionDetail mail = chose(cs, "mail-" + _n + "-5");
            assertEquals("mail-" + _n, mail.getReferenceString());
            assertEquals(2, mail.getAmountPaid(), 0.001);
            assertEquals(2, mail.getOption().getUnitPrice(), 0.001);
            assertEquals("Extra storage", mail.getFeatureSubscription().getName());
        }
    }

    @Test
    public void amountsOrderItemsAndLookupsUseTheActiveDetails() throws Exception {
        CustomerSubscription cs = new CustomerSubscription(subscribe().getId(), _db);
        cs.init();
        // only the 10gb disk and the 5 mailboxes are active; the ended 50gb disk and the status 0
        // basic mail are left out.
        assertEquals(2, cs.getActiveFeatures().size());
        // the stored amount, 30, not the sum of the details, while the subscription is not
        // calculated.
        assertEquals(30, cs.getAmountPaid(), 0.001);
        OrderItem[] items = cs.getOrderItems();
        // the subscription itself comes first, then one item per active detail, whose costs add to
        // 5 + 2 = 7.
        assertEquals(3, items.length);
        assertSame(cs, items[0]);
        assertEquals(7, items[1].getCost() + items[2].getCost(), 0.001);
        assertEquals(1, items[2].getQuantity());

        // two details share "disk-N", but the reference lookup returns the active 10gb one, while
        // getFeatures(ref) returns both and getActiveFeatures(ref) one.
        CustomerSubscriptionDetail disk = (CustomerSubscriptionDetail)cs.getFeature("disk-" + _n);
        assertEquals("disk-" + _n + "-10gb", disk.getOption().getReferenceString());
        assertSame(disk, cs.getFeature(disk.getSubscriptionFeatureId()));
        assertEquals(2, cs.getFeatures("disk-" + _n).size());
        assertEquals(1, cs.getActiveFeatures("disk-" + _n).size());
        assertEquals(0, cs.getActiveFeatures("no-such-feature").size());
        assertNull(cs.getFeature("no-such-feature"));

        // once calculated, the amount is the sum of the active details, 5 + 2 = 7 instead of the
        // stored 30; reloading the details keeps the flag and the count at four, so the details
        // are not duplicated.
        cs.setIsCalculated(true);
        assertEquals(7, cs.getAmountPaid(), 0.001);
        cs.loadDetails();
        assertEquals(4, cs.getFeatures().size());
        assertEquals(7, cs.getAmountPaid(), 0.001);
    }

    @Test
    public void changedCustomerSubscriptionUpdatesItsDetails() throws Exception {
        CustomerSubscription cs = new CustomerSubscription(subscribe().getId(), _db);
        cs.init();
        cs.setAmountPaid(45);
        cs.setEndDate(null);
        CustomerSubscriptionDetail mail = chose(cs, "mail-" + _n + "-5");
        mail.setAmountPaid(9);
        // clearing the option must survive save() and init(): after the reload no detail chose
        // "mail-N-5", and the reference lookup below returns this detail because the other mail
        // detail is inactive.
        mail.setOption(null);
        cs.save();
        cs.init();
        assertEquals(45, cs.getAmountPaid(), 0.001);
        assertNull(cs.getEndDate());
        // still four details after saving, so save() updated the existing details rather than
        // inserting new ones.
        assertEquals(4, cs.getFeatures().size());
        assertNull(chose(cs, "mail-" + _n + "-5"));
        mail = (CustomerSubscriptionDetail)cs.getFeature("mail-" + _n);
        assertEquals(9, mail.getAmountPaid(), 0.001);
        assertNull(mail.getOption());
    }

    @Test
    public void detailLoadsOnItsOwnWithFeatureAndOption() throws Exception {
        CustomerSubscription cs = subscribe();
        // before any reload the details keep the order they were added, so index 0 is the 10gb
        // disk added first.
        CustomerSubscriptionDetail saved = (CustomerSubscriptionDetail)cs.getFeatures().get(0);
        assertSame(saved, cs.getFeature("disk-" + _n));
        CustomerSubscriptionDetail d = new CustomerSubscriptionDetail(saved.getId(), _db);
        d.init();
        assertEquals(cs.getId(), d.getCustomerSubscriptionId());
        assertEquals(saved.getSubscriptionFeatureId(), d.getSubscriptionFeatureId());
        // the detail is loaded alone, yet it reports the catalogue's id as its subscription id.
        assertEquals(cs.getSubscriptionId(), d.getSubscriptionId());
        assertEquals("disk-" + _n, d.getReferenceString());
        assertEquals(5, d.getCost(), 0.001);
        // cost follows the amount paid, 5, and a negative amount gives a cost of 0.
        d.setAmountPaid(-1);
        assertEquals(0, d.getCost(), 0.001);
        // detail() sets no status, yet the detail reads back ACTIVE.
        assertEquals(ACTIVE, d.getStatus());
        SubscriptionFeatureOption o = d.getOption();
        assertEquals("disk-" + _n + "-10gb", o.getReferenceString());
        assertEquals(5, o.getUnitPrice(), 0.001);
        assertEquals(10, o.getNumUnits());
        assertEquals(2, o.getOrderId());
        assertEquals(ACTIVE, o.getStatus());
    }
}
