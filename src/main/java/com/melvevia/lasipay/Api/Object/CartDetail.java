/*
 * Holds one cart or order line with read-only getters. No constructor or setter sets the fields,
 * so their values come only from reflection-based deserialisation such as Gson's. Order and
 * CartDetailResponse both reuse this type for their lists.
 */
package com.melvevia.lasipay.Api.Object;

public class CartDetail {
    int productID;
    int productDetailID;
    String productName;
    double sellingPrice;
    double mrp;
    boolean discountType;
    double discount;
    int quantity;
    String imgUrl;

    public int getProductID() {
        return productID;
    }

    public int getProductDetailID() {
        return productDetailID;
    }

    public String getProductName() {
        return productName;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public double getMrp() {
        return mrp;
    }

    public boolean isDiscountType() {
        return discountType;
    }

    public double getDiscount() {
        return discount;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
