/*
 * Describes one product variant as read from JSON by Gson: identifiers for the variant, product,
 * vendor, brand and category path, its prices and charges as doubles, stock and shipping data, and
 * several loosely typed Object fields. Every field is public and also has a plain getter with no
 * conversion, so a getter returns exactly what Gson stored. The class implements Serializable so a
 * Product can pass through Java serialization, which then requires every value held in the Object
 * fields to be serializable as well.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable {
    @SerializedName("productDetailID")
    @Expose
    public int productDetailID;
    @SerializedName("productCode")
    @Expose
    public String productCode;
    @SerializedName("batch")
    @Expose
    public String batch;
    @SerializedName("vendorID")
    @Expose
    public int vendorID;
    /**
     * Typed as Object, so Gson picks the Java type from the JSON value: a string becomes String, a
     * number Double, an object a Map, an array a List, and null stays null; callers must check the
     * type before casting.
     */
    @SerializedName("vendorName")
    @Expose
    public Object vendorName;
    @SerializedName("brandID")
    @Expose
    public int brandID;
    @SerializedName("mrp")
    @Expose
    public double mrp;
    @SerializedName("discount")
    @Expose
    public double discount;
    /**
     * Read as a boolean: a JSON string counts as true only when it spells true in any case, and a
     * JSON number makes Gson fail the whole parse.
     */
    @SerializedName("discountType")
    @Expose
    public boolean discountType;
    @SerializedName("commission")
    @Expose
    public double commission;
    @SerializedName("shippingCharges")
    @Expose
    public double shippingCharges;
    @SerializedName("sellingPrice")
    @Expose
    public double sellingPrice;
    /**
     * Same reading rule as discountType: a boolean, or a string taken as true only when it spells
     * true.
     */
    @SerializedName("commissionType")
    @Expose
    public boolean commissionType;
    @SerializedName("quantity")
    @Expose
    public int quantity;
    @SerializedName("shippingMode")
    @Expose
    public int shippingMode;
    @SerializedName("filterWithOption")
    @Expose
    public Object filterWithOption;
    @SerializedName("filterDetail")
    @Expose
    public Object filterDetail;
    @SerializedName("optionSet")
    @Expose
    public Object optionSet;
    @SerializedName("detailDescription")
    @Expose
    public String detailDescription;
    @SerializedName("specification")
    @Expose
    public Object specification;
    @SerializedName("imgUrl")
    @Expose
    public String imgUrl;
    @SerializedName("discountCount")
    @Expose
    public double discountCount;
    /**
     * An int, unlike the double charge fields: a JSON value such as 12.5 here makes Gson throw and
     * the whole Product fails to parse, while 12 or 12.0 reads fine; quantity and the ID fields
     * follow the same rule.
     */
    @SerializedName("shippingDiscount")
    @Expose
    public int shippingDiscount;
    @SerializedName("weightInKG")
    @Expose
    public double weightInKG;
    @SerializedName("isDeleted")
    @Expose
    public boolean isDeleted;
    @SerializedName("loginTypeID")
    @Expose
    public int loginTypeID;
    @SerializedName("loginID")
    @Expose
    public int loginID;
    @SerializedName("productID")
    @Expose
    public int productID;
    @SerializedName("categoryID")
    @Expose
    public int categoryID;
    @SerializedName("subCategoryID1")
    @Expose
    public int subCategoryID1;
    @SerializedName("subCategoryID2")
    @Expose
    public int subCategoryID2;
    /**
     * Object, like vendorName, even though detailDescription beside it is a String; its runtime
     * type depends on the JSON sent.
     */
    @SerializedName("description")
    @Expose
    public Object description;
    @SerializedName("productName")
    @Expose
    public String productName;
    @SerializedName("walletDeductionPerc")
    @Expose
    public double walletDeductionPerc;

    public int getProductDetailID() {
        return productDetailID;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getBatch() {
        return batch;
    }

    public int getVendorID() {
        return vendorID;
    }

    public Object getVendorName() {
        return vendorName;
    }

    public int getBrandID() {
        return brandID;
    }

    public double getMrp() {
        return mrp;
    }

    public double getDiscount() {
        return discount;
    }

    public boolean isDiscountType() {
        return discountType;
    }

    public double getCommission() {
        return commission;
    }

    public double getShippingCharges() {
        return shippingCharges;
    }

    public boolean isCommissionType() {
        return commissionType;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getShippingMode() {
        return shippingMode;
    }

    public Object getFilterWithOption() {
        return filterWithOption;
    }

    public Object getFilterDetail() {
        return filterDetail;
    }

    public Object getOptionSet() {
        return optionSet;
    }

    public String getDetailDescription() {
        return detailDescription;
    }

    public Object getSpecification() {
        return specification;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public double getDiscountCount() {
        return discountCount;
    }

    public int getShippingDiscount() {
        return shippingDiscount;
    }

    public double getWeightInKG() {
        return weightInKG;
    }

    /**
     * Named after the field rather than getIsDeleted; returns false when the key was absent.
     */
    public boolean isDeleted() {
        return isDeleted;
    }

    public int getLoginTypeID() {
        return loginTypeID;
    }

    public int getLoginID() {
        return loginID;
    }

    public int getProductID() {
        return productID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public int getSubCategoryID1() {
        return subCategoryID1;
    }

    public int getSubCategoryID2() {
        return subCategoryID2;
    }

    public Object getDescription() {
        return description;
    }

    public String getProductName() {
        return productName;
    }

    public double getWalletDeductionPerc() {
        return walletDeductionPerc;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }
}
