package com.melvevia.lasipay.Api.Response;

import com.melvevia.lasipay.Api.Object.Product;

import java.util.ArrayList;
import java.util.List;

public class GetProductResponse extends BasicResponse {
    ArrayList<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
