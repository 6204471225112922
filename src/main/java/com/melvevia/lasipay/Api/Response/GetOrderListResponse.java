/*
 * Adds the order list that getOrderList asks for to the common status and message.
 */
package com.melvevia.lasipay.Api.Response;

import com.melvevia.lasipay.Api.Object.Order;

import java.util.List;

public class GetOrderListResponse extends BasicResponse {
    List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }
}
