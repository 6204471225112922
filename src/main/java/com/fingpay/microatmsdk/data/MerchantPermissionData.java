package com.fingpay.microatmsdk.data;

/** The merchant's permissions (held in SessionState; no call fills it). */
public class MerchantPermissionData {
}
