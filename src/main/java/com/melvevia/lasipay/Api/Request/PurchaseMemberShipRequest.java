/*
 * Adds a membership id, and optionally a string id, to the fields inherited from BasicRequest.
 */
package com.melvevia.lasipay.Api.Request;

public class PurchaseMemberShipRequest extends BasicRequest {
  int id;
  String stringID;

  /**
   * Leaves stringID null.
   */
  public PurchaseMemberShipRequest(int id) {
    this.id = id;
  }

  public PurchaseMemberShipRequest(int id, String stringID) {
    this.id = id;
    this.stringID = stringID;
  }
}
