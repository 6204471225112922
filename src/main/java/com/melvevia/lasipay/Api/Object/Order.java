/*
 * Holds one order with read-only getters. orderDetail reuses CartDetail for each ordered line, and
 * GetOrderListResponse carries a list of these orders.
 */
package com.melvevia.lasipay.Api.Object;

import java.util.List;

public class Order {
    int orderID;
    String orderDate;
    String status;
    int quantity;
    double totalCost;
    double shippingCharge;
    List<CartDetail> orderDetail;

    public int getOrderID() {
        return orderID;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getStatus() {
        return status;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public double getShippingCharge() {
        return shippingCharge;
    }

    public List<CartDetail> getOrderDetail() {
        return orderDetail;
    }
}
