/*
 * Read-only record of a brand within a category, with an active flag plus loginID and lt values.
 * Its package-private fields have no setters, so only same-package code or reflection can set
 * them.
 */
package com.melvevia.lasipay.Api.Object;

public class FilterBrand {
    int categoryID;
    int brandId;
    String brandName;
    String categoryName;
    boolean isActive;
    int loginID;
    int lt;

    public int getLt() {
        return lt;
    }

    public int getLoginID() {
        return loginID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isActive() {
        return isActive;
    }
}
