package com.melvevia.lasipay.Api.Response;

import com.melvevia.lasipay.Api.Object.Product;

import java.util.ArrayList;

// Trending and new-arrival products
public class GetTrendingProductsResponse extends GetProductResponse {

    @Override
    public ArrayList<Product> getProducts() {
        return products;
    }
}
