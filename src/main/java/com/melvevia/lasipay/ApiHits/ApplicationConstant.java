package com.melvevia.lasipay.ApiHits;

public enum ApplicationConstant {
    INSTANCE;

    // Backend base URL (EndPointInterface paths are relative to it); -Dlasipay.baseUrl overrides it, as runs and
    // tests do to reach the local stand-in (stubs.lasipay.LasipayServer) on 127.0.0.1
    public String baseUrl = "http://127.0.0.1:8080/";
    public String APP_ID = "LASIPAYAPP";

    // AppPreferences keys: the stored login (a LoginResponse as JSON) and the device ids
    public String LoginPref = "LoginPref";
    public String DeviceIdPref = "DeviceIdPref";
    public String DeviceSerialNumberPref = "DeviceSerialNumberPref";
}
