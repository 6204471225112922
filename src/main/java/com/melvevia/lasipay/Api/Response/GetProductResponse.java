/*
 * Adds a product list to the common status and message; GetTrendingProductsResponse reuses it
 * unchanged.
 */
package com.melvevia.lasipay.Api.Response;

import com.melvevia.lasipay.Api.Object.Product;

import java.util.ArrayList;

public class GetProductResponse extends BasicResponse {
    ArrayList<Product> products;

    public ArrayList<Product> getProducts() {
        return products;
    }
}
