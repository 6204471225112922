/*
 * Holds one product variant's details, its filter groups and its file list, together with the
 * common status and message. None of these fields has a SerializedName, so Gson matches JSON keys
 * to the field names exactly as spelled, including discription. No setter or constructor sets
 * them, so only deserialisation fills them, and a key the server omits leaves the field null or
 * zero.
 */
package com.melvevia.lasipay.Api.Response;

import com.melvevia.lasipay.Api.Object.FilterDetail;

import java.util.List;

public class ProductDescriptionResponse extends BasicResponse {
    int productID;
    int productDetailID;
    String productName;
    double sellingPrice;
    double mrp;
    boolean discountType;
    double discount;
    int quantity;
    double shippingCharges;
    List<FilterDetail> filterDetail;
    List<String> files;
    String discription;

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

    public double getShippingCharges() {
        return shippingCharges;
    }

    public List<FilterDetail> getFilterDetail() {
        return filterDetail;
    }

    public List<String> getFiles() {
        return files;
    }

    public String getDiscription() {
        return discription;
    }
}
