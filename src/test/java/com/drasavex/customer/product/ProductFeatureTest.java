/*
 * Round-trips a ProductFeature through the test database: build and save, reload by id with
 * init(), then change, save and reload again. The first test saves a Promotion through its feature
 * and checks that a second save updates that promotion rather than adding one. The second checks
 * what a bare feature reads back, and the third expects NoDataException for an id with no row.
 */
package com.drasavex.customer.product;

import com.drasavex.customer.DatabaseTestCase;
import com.drasavex.sql.NoDataException;
import com.drasavex.util.StatusType;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProductFeatureTest extends DatabaseTestCase {

    @Test
    public void featureWithPromotionIsSavedLoadedAndUpdated() throws Exception {
        ProductFeature f = new ProductFeature(_db);
        f.setName("Static IP");
        f.setDescription("One fixed address");
        f.setPrice(15);
        f.setProductId(unique());
        f.setFeatureType(FeatureType.evaluate("Service"));
        f.setProductFeatureGroupId(4);
        f.setOrderId(2);
        f.setExclusive(true);
        f.setStatus(StatusType.ACTIVE.getValue());
        // the promotion starts with id -1 and is never saved on its own, so the asserts after
        // f.save() expect saving the feature to insert it and give it the feature's id.
        Promotion promo = new Promotion(-1, _db);
        promo.setName("Half off");
        promo.setPrice(7.5);
        promo.setStartDate(days(0));
        promo.setEndDate(days(30));
        promo.setStatus(StatusType.ACTIVE.getValue());
        f.setPromotion(promo);
        f.save();
        assertTrue(f.getId() > 0);
        assertTrue(promo.getId() > 0);
        assertEquals(f.getId(), promo.getProductFeatureId());

        ProductFeature loaded = new ProductFeature(f.getId(), _db);
        loaded.init();
        assertEquals("Static IP", loaded.getName());
        assertEquals("One fixed address", loaded.getDescription());
        assertEquals(15, loaded.getPrice(), 0.001);
        assertEquals(f.getProductId(), loaded.getProductId());
        // the type was set by the name "Service" but is compared by identity with evaluate(1), so
        // both lookups must return the same constant.
        assertSame(FeatureType.evaluate(1), loaded.getFeatureType());
        assertEquals(4, loaded.getProductFeatureGroupId());
        assertEquals(2, loaded.getOrderId());
        assertTrue(loaded.isExclusive());
        assertEquals(StatusType.ACTIVE.getValue(), loaded.getStatus());
        Promotion p = loaded.getPromotion();
        assertEquals(promo.getId(), p.getId());
        assertEquals("Half off", p.getName());
        assertEquals(7.5, p.getPrice(), 0.001);
        assertEquals(days(30).getTime(), p.getEndDate().getTime());

        loaded.setName("Two static IPs");
        loaded.setOrderId(-1);
        p.setPrice(5);
        // only the promotion's price changed, yet the reload shows the new price under the same
        // promotion id, so saving the feature updates its promotion in place.
        loaded.save();
        ProductFeature again = new ProductFeature(f.getId(), _db);
        again.init();
        assertEquals("Two static IPs", again.getName());
        assertEquals(-1, again.getOrderId());
        assertEquals(promo.getId(), again.getPromotion().getId());
        assertEquals(5, again.getPromotion().getPrice(), 0.001);
    }

    @Test
    public void featureWithoutGroupOrderOrPromotionReadsBackUnset() throws Exception {
        ProductFeature f = new ProductFeature(_db);
        f.setName("Modem");
        f.setFeatureType(FeatureType.evaluate("Equipment"));
        f.save();
        ProductFeature loaded = new ProductFeature(f.getId(), _db);
        loaded.init();
        // group, order and exclusive were never set and read back as -1, -1 and false, the same -1
        // an explicit setOrderId(-1) round-trips to in the first test.
        assertEquals(-1, loaded.getProductFeatureGroupId());
        assertEquals(-1, loaded.getOrderId());
        assertFalse(loaded.isExclusive());
        assertNull(loaded.getPromotion());
    }

    @Test(expected = NoDataException.class)
    public void unknownFeatureIsNoData() throws Exception {
        new ProductFeature(999999999L, _db).init();
    }
}
