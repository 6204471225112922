package com.melvevia.lasipay.Api.Response;

// Trending and new-arrival products
public class GetTrendingProductsResponse extends GetProductResponse {
}
