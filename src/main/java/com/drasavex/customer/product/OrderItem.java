package com.drasavex.customer.product;

/**
 * An item of an order, with its cost and quantity.
 */
public interface OrderItem {

    /**
     * Returns the total cost of this order item.
     *
     * @return  cost
     */
    public float getCost();

    /**
     * Returns the quantity of this order item.
     *
     * @return  quantity
     */
    public int getQuantity();
}
