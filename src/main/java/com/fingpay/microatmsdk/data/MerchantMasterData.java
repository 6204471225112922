package com.fingpay.microatmsdk.data;

/** The merchant signed in (sign-in answer). */
public class MerchantMasterData {
    public String merchantUserId;
    public String merchantName;
    public String mobileNumber;
}
