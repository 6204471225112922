package com.melvevia.lasipay.Api.Request;

public class PGDetailRequest {
  // Field names are serialized as the JSON keys of the request.
  double a;
  int id;
  String vpa;
  int w;

  public PGDetailRequest(double a, int id, String vpa, int w) {
    this.a = a;
    this.id = id;
    this.vpa = vpa;
    this.w = w;
  }
}
