package com.fingpay.microatmsdk.data;

/** The merchant's transaction limits (held in SessionState; no call fills it). */
public class TxnLimitsRespModel {
}
