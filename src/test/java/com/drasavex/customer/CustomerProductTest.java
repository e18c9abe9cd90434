/*
 * Checks that a customer's view of a product holds only the features that customer subscribed to
 * under that product, in feature order, with their summed charge; a second test covers
 * subscriptions without end dates. Features are saved through the library, subscription rows are
 * written straight to customer_product_feature through the inherited insert helper, and unique()
 * keeps customer and product ids apart between runs.
 */
package com.drasavex.customer;

import com.drasavex.customer.product.FeatureType;
import com.drasavex.customer.product.Product;
import com.drasavex.customer.product.ProductFeature;
import com.drasavex.customer.product.Promotion;
import com.drasavex.customer.product.RateType;
import com.drasavex.util.StatusType;

import java.sql.Timestamp;
import java.util.Vector;

import static org.junit.Assert.*;

import org.junit.Test;

public class CustomerProductTest extends DatabaseTestCase {

    /**
     * Saves a Service feature of the product in the given group and position and returns its new
     * id.
     */
    private long saveFeature(long productId, String name, int group, int order, Promotion promo)
        throws Exception {
        ProductFeature f = new ProductFeature(_db);
        f.setName(name);
        f.setProductId(productId);
        f.setFeatureType(FeatureType.evaluate("Service"));
        f.setProductFeatureGroupId(group);
        f.setOrderId(order);
        f.setPromotion(promo);
        f.save();
        return f.getId();
    }

    /**
     * Every subscription starts ten days back; end and promotionId may be null.
     */
    private void subscribe(long customerId, long featureId, double amount, int rateType,
        Timestamp end, Object promotionId) throws Exception {
        insert("INSERT INTO customer_product_feature (customer_id, product_feature_id, amount, "
            + "start_date, end_date, rate_type_id, promotion_id, status_id, creation_date) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, now())", customerId, featureId, amount,
            new Timestamp(days(-10).getTime()), end, rateType, promotionId, StatusType.ACTIVE.getValue());
    }

    @Test
    public void customerProductHasOnlyThatCustomersFeaturesAndTheirCharge() throws Exception {
        Product product = new Product(_db);
        product.setName("Broadband");
        product.setStatus(StatusType.ACTIVE.getValue());
        product.save();
        Promotion promo = new Promotion(-1, _db);
        promo.setName("First month free");
        promo.setPrice(0);
        // Router gets order 1 and Line order 2 in the same group, so Router is expected first
        // although it is saved second.
        long line = saveFeature(product.getId(), "Line", 1, 2, promo);
        long router = saveFeature(product.getId(), "Router", 1, 1, null);
        // This feature sits under another product id, so its subscription below must not appear in
        // cp.
        long otherProduct = saveFeature(product.getId() + 1000000, "Elsewhere", 1, 1, null);
        long customer = unique();
        Timestamp soon = new Timestamp(days(20).getTime());
        Timestamp later = new Timestamp(days(40).getTime());
        subscribe(customer, line, 1000, 1, later, promo.getId());
        subscribe(customer, router, 49.5, 3, soon, null);
        subscribe(customer, otherProduct, 5, 1, null, null);
        // Another customer's subscription to Line, which must not count.
        subscribe(unique(), line, 70, 1, null, null);

        CustomerProduct cp = new CustomerProduct(product.getId(), customer, _db);
        cp.init();
        assertEquals("Broadband", cp.getName());
        cp.loadFeatures();
        Vector features = cp.getFeatures();
        assertEquals(2, features.size());
        CustomerProductFeature first = (CustomerProductFeature)features.get(0);
        CustomerProductFeature second = (CustomerProductFeature)features.get(1);
        assertEquals("Router", first.getName());
        assertEquals(router, first.getProductFeatureId());
        assertSame(RateType.evaluate(3), first.getRateType());
        assertNull(first.getPromotion());
        assertEquals("$49.50", first.getFormattedPrice());
        assertEquals("Line", second.getName());
        assertEquals("$1,000.00/month", second.getFormattedPrice());
        // days() rounds to whole seconds, so the start read back equals the inserted one exactly.
        assertEquals(days(-10).getTime(), second.getStart().getTime());
        assertEquals(promo.getId(), second.getPromotion().getId());
        assertEquals("First month free", second.getPromotion().getName());
        assertEquals(line, second.getPromotion().getProductFeatureId());
        // 1000 for Line plus 49.5 for Router; the 5 under the other product and the other
        // customer's 70 are left out.
        assertEquals(1049.5, cp.getMonthlyCharge(), 0.001);
        assertEquals("$1,049.50", cp.getFormattedMonthlyCharge());
        // The earlier of the two end dates, 20 days against 40, is expected as the contract's
        // expiration.
        assertEquals(soon.getTime(), cp.getContractExpiration().getTime());
        // Built from the Line feature's id alone, it still carries the promotion.
        CustomerProductFeature byId = new CustomerProductFeature(line, _db);
        byId.init();
        assertEquals(promo.getId(), byId.getPromotion().getId());
    }

    @Test
    public void contractWithoutEndDatesHasNoExpiration() throws Exception {
        // No Product row is saved for this id, and loadFeatures runs without init.
        long customer = unique();
        long productId = unique();
        subscribe(customer, saveFeature(productId, "Mailbox", 1, 1, null), 3, 1, null, null);
        CustomerProduct cp = new CustomerProduct(productId, customer, _db);
        cp.loadFeatures();
        assertEquals(1, cp.getFeatures().size());
        // With the only end date null, there is no expiration.
        assertNull(cp.getContractExpiration());
    }
}
