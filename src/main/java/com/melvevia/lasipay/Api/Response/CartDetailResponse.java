/*
 * Extends the common answer with the cart's lines and totals as the server computed them. Nothing
 * is recalculated here, and only deserialisation fills the fields, since no setter or constructor
 * sets them.
 */
package com.melvevia.lasipay.Api.Response;

import com.melvevia.lasipay.Api.Object.CartDetail;

import java.util.List;

public class CartDetailResponse extends BasicResponse {
    List<CartDetail> cartDetail;
    int quantity;
    double totalCost;
    double shippingCharge;
    double totalDiscount;

    public List<CartDetail> getCartDetail() {
        return cartDetail;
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

    public double getTotalDiscount() {
        return totalDiscount;
    }
}
