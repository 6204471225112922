package com.melvevia.lasipay.Api.Request;

public class WalletToWalletFTRequest {
  // Field names are serialized as the JSON keys of the request.
  String a;
  String vpa;
  int id;
  int w;
  int otprefrenceid;
  String otp;
  String MobileNo;

  public WalletToWalletFTRequest(String a, String vpa, int id, int w, int otprefrenceid, String otp) {
    this.a = a;
    this.vpa = vpa;
    this.id = id;
    this.w = w;
    this.otprefrenceid = otprefrenceid;
    this.otp = otp;
  }

  public WalletToWalletFTRequest(String MobileNo) {
    this.MobileNo = MobileNo;
  }
}
