/*
 * Loads a SubscriptionFeature and a SubscriptionFeatureOption by reference from a freshly saved
 * catalogue and checks their ids, their link to the catalogue and the option lookups, including
 * the -1 an option reads back for each value it was saved without.
 */
package com.drasavex.customer.product.subscription;

import static org.junit.Assert.*;

import org.junit.Test;

public class SubscriptionFeatureTest extends SubscriptionTestCase {

    @Test
    public void featureLoadsByIdentifierWithItsOptions() throws Exception {
        Subscription s = saveSubscription();
        String n = s.getReferenceString().substring("hosting-".length());
        SubscriptionFeature disk = new SubscriptionFeature("disk-" + n, _db);
        disk.init();
        assertEquals(s.getFeatureAt(0).getId(), disk.getId());
        assertEquals(s.getId(), disk.getSubscriptionId());
        assertEquals(4, disk.getRegularPrice(), 0.001);
        assertEquals(2, disk.getOptions().size());
        SubscriptionFeatureOption small = disk.getOption("disk-" + n + "-10gb");
        assertEquals(10, small.getNumUnits());
        assertEquals(disk.getId(), small.getFeatureId());
        assertSame(small, disk.getOption(small.getId()));
        // "5.gb" selects the 50gb option and not the 10gb one, and "100gb", which matches neither
        // reference, gives null.
        assertSame(disk.getOption("disk-" + n + "-50gb"), disk.getOptionLike("5.gb"));
        // an id that matches no option gives null rather than an exception.
        assertNull(disk.getOption(-5L));
        assertNull(disk.getOptionLike("100gb"));
    }

    @Test
    public void optionLoadsByIdentifierWithUnsetValues() throws Exception {
        Subscription s = saveSubscription();
        String n = s.getReferenceString().substring("hosting-".length());
        SubscriptionFeatureOption basic = new SubscriptionFeatureOption("mail-" + n + "-basic", _db);
        basic.init();
        assertEquals(s.getFeatureAt(1).getId(), basic.getFeatureId());
        assertEquals(-1, basic.getUnitPrice(), 0.001);
        assertEquals(-1, basic.getNumUnits());
        assertEquals(-1, basic.getOrderId());
    }
}
