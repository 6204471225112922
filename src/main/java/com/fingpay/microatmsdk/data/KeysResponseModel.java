package com.fingpay.microatmsdk.data;

/**
 * The reader's keys from the server (hex): main key under the reader's KEK, PIN key under the main key, each with
 * its check value; DUKPT initial key and key serial number when the reader uses DUKPT.
 */
public class KeysResponseModel {
    public String mainKey;
    public String mainKeyKcv;
    public String pinKey;
    public String pinKeyKcv;
    public String ipek;
    public String ksn;
}
