/*
 * Pairs a category name with its products. The constructor keeps the given list itself, not a
 * copy, so later changes made by the caller show through getProducts.
 */
package com.melvevia.lasipay.Api.Object;

import java.util.List;

public class CategoryProductObject {
    String categoryName;
    List<Product> products;

    public CategoryProductObject(String categoryName, List<Product> products) {
        this.categoryName = categoryName;
        this.products = products;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<Product> getProducts() {
        return products;
    }
}
