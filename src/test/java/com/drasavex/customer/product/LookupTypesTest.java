/*
 * Checks that FeatureType, RateType and SubscriptionType give the same instance whether looked up
 * by id or by name, take their names from their tables, and return null for values not there;
 * extending DatabaseTestCase sets the database before any of them loads.
 */
package com.drasavex.customer.product;

import com.drasavex.customer.DatabaseTestCase;
import com.drasavex.customer.product.subscription.SubscriptionType;

import static org.junit.Assert.*;

import org.junit.Test;

public class LookupTypesTest extends DatabaseTestCase {

    @Test
    public void featureTypesLoadFromTheirTable() {
        FeatureType service = FeatureType.evaluate(1);
        assertNotNull(service);
        assertSame(service, FeatureType.evaluate("Service"));
        assertSame(FeatureType.evaluate(3), FeatureType.evaluate("Support"));
        assertNull(FeatureType.evaluate(99));
        assertNull(FeatureType.evaluate("No such type"));
    }

    @Test
    public void rateTypesFormatWithTheirPattern() {
        RateType monthly = RateType.evaluate("Monthly");
        assertSame(RateType.evaluate(1), monthly);
        // Amounts are grouped by thousands and shown with two decimals before the rate's suffix.
        assertEquals("$1,234.50/month", monthly.format(1234.5));
        assertEquals("$7.00/year", RateType.evaluate(2).format(7.0));
        // A null amount gives null rather than a formatted string.
        assertNull(monthly.format(null));
    }

    @Test
    public void subscriptionTypesTakeTheirNamesFromTheTable() {
        assertEquals("Content Hosting", SubscriptionType.CONTENT_HOSTING.getName());
        assertEquals("Advertising", SubscriptionType.ADVERTISING.getName());
        assertSame(SubscriptionType.HOSTED_EMAIL, SubscriptionType.evaluate(3));
        assertNull(SubscriptionType.evaluate(9));
    }
}
