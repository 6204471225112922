/*
 * Wraps the shop's server calls in one singleton. Each call method builds a request, fills its
 * session fields through auth, takes the call from a fresh EndPointInterface proxy and hands it to
 * hit. GetAllFiltersList is the one method that fills its session fields itself. hit shows the
 * loader and enqueues the call. On the main looper it then dismisses the loader, shows an
 * AlertDialog for any error and calls either onSucess or onError once.
 */
package com.melvevia.lasipay.ApiHits;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvevia.lasipay.Api.Object.LoginData;
import com.melvevia.lasipay.Api.Request.BasicRequest;
import com.melvevia.lasipay.Api.Request.GetProductRequest;
import com.melvevia.lasipay.Api.Request.ProductRequest;
import com.melvevia.lasipay.Api.Request.PurchaseMemberShipRequest;
import com.melvevia.lasipay.Api.Request.ShoppingFilterRequest;
import com.melvevia.lasipay.Api.Response.GetAllCouponsResponse;
import com.melvevia.lasipay.Api.Response.LoginResponse;
import com.melvevia.lasipay.BuildConfig;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Util.AppPreferences;
import com.melvevia.lasipay.Util.CustomLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single-value enum that serves as the singleton; its public fields are shared by every caller.
 */
public enum ApiUtilMethods {
    INSTANCE;

    /**
     * Codes passed to onError: ERROR_NETWORK for an IOException from the call, ERROR_OTHER for
     * everything else.
     */
    public int ERROR_OTHER = 0;
    public int ERROR_NETWORK = 1;
    public LoginResponse loginDataResponse;

    /**
     * For calls made through hit, exactly one of the two runs, on the main looper's thread through
     * the client's callback executor.
     */
    public interface ApiResponseCallBack {
        void onSucess(Object object);

        void onError(int error);
    }

    /**
     * True only when an active network exists and reports connected; hit sends without checking
     * it.
     */
    public boolean isNetworkAvialable(Activity context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Session fields come from login, and the device id and serial from AppPreferences; the whole
     * answer goes to onSucess.
     */
    public void GetMembershipType(Activity context, CustomLoader loader, LoginResponse login, ApiResponseCallBack callBack) {
        BasicRequest request = auth(new BasicRequest(), context, login);
        hit(context, loader, api().GetMembershipType(request), response -> response, callBack);
    }

    public void PurchaseMemberShip(Activity context, int id, CustomLoader loader, LoginResponse login, ApiResponseCallBack callBack) {
        PurchaseMemberShipRequest request = auth(new PurchaseMemberShipRequest(id), context, login);
        hit(context, loader, api().PurchaseMemberShip(request), response -> response, callBack);
    }

    /**
     * onSucess gets only the coupon details taken from the answer, not the answer itself.
     */
    public void GetAllCoupons(Activity context, int id, CustomLoader loader, LoginResponse login, ApiResponseCallBack callBack) {
        PurchaseMemberShipRequest request = auth(new PurchaseMemberShipRequest(id), context, login);
        hit(context, loader, api().GetAllCoupons(request), GetAllCouponsResponse::getCouponDetail, callBack);
    }

    /**
     * Reuses the membership request type, carrying the id together with the coupon code.
     */
    public void RedeemCoupon(Activity context, int id, String couponCode, CustomLoader loader, LoginResponse login, ApiResponseCallBack callBack) {
        PurchaseMemberShipRequest request = auth(new PurchaseMemberShipRequest(id, couponCode), context, login);
        hit(context, loader, api().RedeemCoupon(request), response -> response, callBack);
    }

    /**
     * Category ids, search text and filters go into GetProductRequest; the device id and serial
     * come from the caller, not from preferences.
     */
    public void getProductList(Activity context, int categoryId, int subCategoryId1, int subCategoryId2, String searchText, ArrayList<String> filters, CustomLoader loader, LoginResponse login, String deviceId, String deviceSerialNum, ApiResponseCallBack callBack) {
        GetProductRequest request = auth(new GetProductRequest(categoryId, subCategoryId1, subCategoryId2, searchText, filters), login, deviceId, deviceSerialNum);
        hit(context, loader, api().GetProductList(request), response -> response, callBack);
    }

    public void getCartDetails(Activity context, CustomLoader loader, LoginResponse login, String deviceId, String deviceSerialNum, ApiResponseCallBack callBack) {
        hit(context, loader, api().GetCartDetails(auth(new BasicRequest(), login, deviceId, deviceSerialNum)), response -> response, callBack);
    }

    public void getTrendingProductList(Activity context, CustomLoader loader, LoginResponse login, String deviceId, String deviceSerialNum, ApiResponseCallBack callBack) {
        hit(context, loader, api().GetTrendingProducts(auth(new BasicRequest(), login, deviceId, deviceSerialNum)), response -> response, callBack);
    }

    public void getNewArrivalProductList(Activity context, CustomLoader loader, LoginResponse login, String deviceId, String deviceSerialNum, ApiResponseCallBack callBack) {
        hit(context, loader, api().GetNewArrivalProducts(auth(new BasicRequest(), login, deviceId, deviceSerialNum)), response -> response, callBack);
    }

    public void getProductDescription(Activity context, int productId, int productDetailId, CustomLoader loader, LoginResponse login, String deviceId, String deviceSerialNum, ApiResponseCallBack callBack) {
        // Delegates with an empty filter list, so one request path serves both the plain and the
        // filtered description.
        getProductDescriptionOnChnageFilter(context, productId, productDetailId, new ArrayList<>(), loader, login, deviceId, deviceSerialNum, callBack);
    }

    // the variant of the product that has the options in filters ("filterID_filterOptionID")
    public void getProductDescriptionOnChnageFilter(Activity context, int productId, int productDetailId, ArrayList<String> filters, CustomLoader loader, LoginResponse login, String deviceId, String deviceSerialNum, ApiResponseCallBack callBack) {
        ProductRequest request = auth(new ProductRequest(productId, productDetailId, filters), login, deviceId, deviceSerialNum);
        hit(context, loader, api().GetProductDescription(request), response -> response, callBack);
    }

    public void addToCart(Activity context, int quantity, int productId, int productDetailId, CustomLoader loader, LoginResponse login, String deviceId, String deviceSerialNum, ApiResponseCallBack callBack) {
        // quantity comes first, matching ProductRequest's add-to-cart constructor.
        ProductRequest request = auth(new ProductRequest(quantity, productId, productDetailId), login, deviceId, deviceSerialNum);
        hit(context, loader, api().AddToCart(request), response -> response, callBack);
    }

    // the filters and brands of the category (ids as text, "0" = any); the request carries the session fields itself
    public void GetAllFiltersList(Activity context, String categoryId, String subCategoryId1, String subCategoryId2, CustomLoader loader, String deviceId, String deviceSerialNum, LoginResponse login, ApiResponseCallBack callBack) {
        // login.getData must be non-null here, as it must be in auth; regKey is sent as "" here
        // too.
        LoginData data = login.getData();
        ShoppingFilterRequest request = new ShoppingFilterRequest(categoryId, subCategoryId1, subCategoryId2, data.getUserID(), data.getLoginTypeID(),
                ApplicationConstant.INSTANCE.APP_ID, deviceId, "", BuildConfig.VERSION_NAME, deviceSerialNum, data.getSessionID(), data.getSession());
        hit(context, loader, api().GetAllFiltersList(request), response -> response, callBack);
    }

    public void getAddressList(Activity context, CustomLoader loader, LoginResponse login, String deviceId, String deviceSerialNum, ApiResponseCallBack callBack) {
        hit(context, loader, api().GetAddressList(auth(new BasicRequest(), login, deviceId, deviceSerialNum)), response -> response, callBack);
    }

    public void getOrderList(Activity context, CustomLoader loader, LoginResponse login, String deviceId, String deviceSerialNum, ApiResponseCallBack callBack) {
        hit(context, loader, api().GetOrderList(auth(new BasicRequest(), login, deviceId, deviceSerialNum)), response -> response, callBack);
    }

    private EndPointInterface api() {
        // A new proxy on each call from ApiClient.getClient, so a changed base URL applies to the
        // next call.
        return ApiClient.getClient().create(EndPointInterface.class);
    }

    // the signed-in user's session and this device, as every request carries them
    private <T extends BasicRequest> T auth(T request, Activity context, LoginResponse login) {
        // Reads the device id and serial from the non-removable preference keys, for callers that
        // don't pass them.
        AppPreferences preferences = new AppPreferences(context);
        return auth(request, login, preferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceIdPref),
                preferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceSerialNumberPref));
    }

    private <T extends BasicRequest> T auth(T request, LoginResponse login, String deviceId, String deviceSerialNum) {
        // A LoginResponse without data throws NullPointerException here, before any request is
        // sent.
        LoginData data = login.getData();
        request.userID = data.getUserID();
        request.loginTypeID = data.getLoginTypeID();
        request.appid = ApplicationConstant.INSTANCE.APP_ID;
        request.imei = deviceId;
        request.regKey = "";
        // The app's VERSION_NAME is sent with each request.
        request.version = BuildConfig.VERSION_NAME;
        request.serialNo = deviceSerialNum;
        request.sessionID = data.getSessionID();
        request.session = data.getSession();
        return request;
    }

    /**
     * Sends the call with the loader up and takes it down on the answer. An answer with statuscode 1 goes to
     * onSucess as result(answer); otherwise the error is shown here and onError gets ERROR_NETWORK or ERROR_OTHER.
     */
    private <T> void hit(Activity context, CustomLoader loader, Call<T> call, Function<T, Object> result, ApiResponseCallBack callBack) {
        // Shown only when not already up; a null loader is skipped.
        if (loader != null && !loader.isShowing()) {
            loader.show();
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // The loader goes down first on every path, before any dialog or callback.
                dismiss(loader);
                // An HTTP error code or an empty body shows the title "Error <code>" with the HTTP
                // message; for example, 500 gives "Error 500".
                if (!response.isSuccessful() || response.body() == null) {
                    apiErrorHandle(context, response.code(), response.message());
                    callBack.onError(ERROR_OTHER);
                    return;
                }
                // every answer carries statuscode (1 = success) and msg
                JsonObject answer = new Gson().toJsonTree(response.body()).getAsJsonObject();
                if (answer.has("statuscode") && answer.get("statuscode").getAsInt() == 1) {
                    // result decides what onSucess gets: the whole body, or a part such as
                    // GetAllCouponsResponse::getCouponDetail.
                    callBack.onSucess(result.apply(response.body()));
                } else {
                    Error(context, answer.has("msg") ? answer.get("msg").getAsString() : context.getString(R.string.some_thing_error));
                    callBack.onError(ERROR_OTHER);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                dismiss(loader);
                // An IOException gets the network dialog; any other throwable shows its message,
                // or some_thing_error when that message is null.
                if (t instanceof IOException) {
                    NetworkError(context);
                    callBack.onError(ERROR_NETWORK);
                } else {
                    Error(context, t.getMessage() != null ? t.getMessage() : context.getString(R.string.some_thing_error));
                    callBack.onError(ERROR_OTHER);
                }
            }
        });
    }

    /**
     * Dismisses only a loader that is showing, and does nothing for null.
     */
    private void dismiss(CustomLoader loader) {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
    }

    /**
     * Always uses the fixed title "Error" over the given message.
     */
    public void Error(Activity context, String message) {
        ErrorWithTitle(context, "Error", message);
    }

    public void NetworkError(Activity context) {
        ErrorWithTitle(context, context.getString(R.string.err_msg_network_title), context.getString(R.string.err_msg_network));
    }

    public void apiErrorHandle(Activity context, int code, String message) {
        ErrorWithTitle(context, "Error " + code, message);
    }

    /**
     * Nothing in this class calls it; it only shows the fixed update message.
     */
    public void versionDialog(Activity context) {
        ErrorWithTitle(context, "Update Available", "This version of the app is no longer supported, please update it to continue.");
    }

    /**
     * Every dialog here comes from this builder. OK only dismisses it and runs no callback, so
     * onError is the callers' only way to react.
     */
    public void ErrorWithTitle(Activity context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss()).show();
    }
}
