package com.melvevia.lasipay.ApiHits;

public enum ApplicationConstant {
    INSTANCE;

    // Backend base URL (EndPointInterface paths are relative to it); the system property lasipay.baseUrl overrides it
    public String baseUrl = "http://127.0.0.1:8080/";
    public String APP_ID = "LASIPAYAPP";

    // AppPreferences keys: the stored login (a LoginResponse as JSON) and the device ids
    public String LoginPref = "LoginPref";
    public String DeviceIdPref = "DeviceIdPref";
    public String DeviceSerialNumberPref = "DeviceSerialNumberPref";
    // AppPreferences key of the cart's item count (the badge of menu_shopping)
    public String cartCount = "cartCount";
    // set when the cart changed elsewhere: the shop dashboard reloads its cart summary on resume
    public boolean isCartChange;

    // the backend's image folders: <folder><productID>/<file>, <folder><categoryID>.png, <folder><subCategoryIDLvl2>.png
    public String baseProductImageUrl = System.getProperty("lasipay.baseUrl", baseUrl) + "Image/Products/";
    public String baseCategoryIconUrl = System.getProperty("lasipay.baseUrl", baseUrl) + "Image/Category/";
    public String baseSubCategoryLeve2IconUrl = System.getProperty("lasipay.baseUrl", baseUrl) + "Image/SubCategoryLevel2/";
}
