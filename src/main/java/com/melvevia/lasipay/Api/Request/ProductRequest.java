/*
 * Adds product id, variant id, quantity and a filter list to the session fields of BasicRequest;
 * each constructor sets only the fields its call needs.
 */
package com.melvevia.lasipay.Api.Request;

import java.util.ArrayList;

public class ProductRequest extends BasicRequest {
  int productID;
  int productDetailID;
  int quantity;
  ArrayList<String> filters;

  /**
   * Used for product descriptions; quantity stays 0.
   */
  public ProductRequest(int productID, int productDetailID, ArrayList<String> filters) {
    this.productID = productID;
    this.productDetailID = productDetailID;
    this.filters = filters;
  }

  /**
   * Used by addToCart, with quantity first; filters stays null.
   */
  public ProductRequest(int quantity, int productID, int productDetailID) {
    this.quantity = quantity;
    this.productID = productID;
    this.productDetailID = productDetailID;
  }
}
