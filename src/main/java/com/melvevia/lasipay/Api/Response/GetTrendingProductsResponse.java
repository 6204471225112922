/*
 * Same fields as GetProductResponse; a separate type name for the trending-products answer.
 */
package com.melvevia.lasipay.Api.Response;

public class GetTrendingProductsResponse extends GetProductResponse {
}
