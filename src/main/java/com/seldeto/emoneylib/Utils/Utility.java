package com.seldeto.emoneylib.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.seldeto.emoneylib.Network.EP;
import com.seldeto.emoneylib.Object.IMBReq;
import com.seldeto.emoneylib.Object.IMiniBRes;
import com.seldeto.emoneylib.Object.UMBSReq;
import com.seldeto.emoneylib.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utility {
    /**
     * One shared instance holds deviceId, the coordinates and the cached Retrofit.
     */
    public static final Utility INSTANCE = new Utility();
    public String deviceId;
    public double lattitude, longitude;
    /**
     * Rebuilt by endPoint whenever the configured base URL changes.
     */
    private Retrofit retrofit;

    public interface ApiCallBack {
        /**
         * One callback serves both outcomes: a failure arrives as an IMiniBRes built from error
         * text.
         */
        void onSucess(Object object);
    }

    // the phone's IMEI when READ_PHONE_STATE is granted and the system gives it, else the Android id
    public String getDeviceId(Context context) {
        String id = null;
        // Newer Android versions can refuse the IMEI even with this permission; the catch then
        // falls through to the Android id.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return isValidString(id) ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isValidString(String value) {
        // Blank text and the word null in any case count as no value, so " Null " is rejected.
        return value != null && !value.trim().isEmpty() && !value.trim().equalsIgnoreCase("null");
    }

    // ends the screen with its outcome, in the extras MAA returns: ERROR_CODE, ERROR_MSG, TRANS_STATUS
    public void setResultData(Activity activity, boolean status, String title, String msg, int code) {
        Intent intent = new Intent();
        intent.putExtra("ERROR_CODE", code);
        // A null title or msg shows up as the text "null" in the message.
        intent.putExtra("ERROR_MSG", title + " - " + msg);
        intent.putExtra("TRANS_STATUS", status);
        // Always RESULT_OK, even on failure; the caller reads TRANS_STATUS and ERROR_CODE for the
        // outcome.
        activity.setResult(Activity.RESULT_OK, intent);
        // Finishes the activity, so this must be the screen's last step.
        activity.finish();
    }

    public void InitiateMiniBank(Activity activity, int userId, String pin, int outletId, int partnerId, String serviceType, String sdkType, String amount, ProgressDialog loader, ApiCallBack callBack) {
        call(endPoint(activity).InitiateMiniBank(new IMBReq(userId, pin, outletId, partnerId, serviceType, sdkType, amount)), loader, callBack);
    }

    public void UpdateMiniBankStatus(Activity activity, String cardNum, String bankName, ProgressDialog loader, String vendorId, int apiStatus, String remark, int outletId, String tid, ApiCallBack callBack) {
        // loader is the method's third argument but is not sent; UMBSReq gets the remaining values
        // in its own order.
        call(endPoint(activity).UpdateMiniBankStatus(new UMBSReq(cardNum, bankName, vendorId, apiStatus, remark, outletId, tid)), loader, callBack);
    }

    // the SDK backend's base URL: setting emoney_base_url, overridden by the system property emoney.baseUrl
    private EP endPoint(Context context) {
        // Read on every call, so a property change takes effect on the next request.
        String baseUrl = System.getProperty("emoney.baseUrl", context.getString(R.string.emoney_base_url));
        // Retrofit rejects a base URL whose path does not end in '/'; keep the setting ending in
        // one so it also matches baseUrl().toString().
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // callbacks on the main looper, as Retrofit does on a device
            retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        // A new EP proxy each call; only the Retrofit instance is cached.
        return retrofit.create(EP.class);
    }

    // the answer reaches the callback either way; without data when the call failed
    private void call(Call<IMiniBRes> call, ProgressDialog loader, ApiCallBack callBack) {
        call.enqueue(new Callback<IMiniBRes>() {
            @Override
            public void onResponse(Call<IMiniBRes> call, Response<IMiniBRes> response) {
                // Runs on the main looper through the callback executor, so touching the dialog
                // here is allowed.
                loader.dismiss();
                // A reply with no body becomes text such as "Error 500 Internal Server Error".
                callBack.onSucess(response.body() != null ? response.body() : new IMiniBRes("Error " + response.code() + " " + response.message()));
            }

            @Override
            public void onFailure(Call<IMiniBRes> call, Throwable t) {
                loader.dismiss();
                // Prefixing "" turns a null message into the text "null" rather than passing null.
                callBack.onSucess(new IMiniBRes("" + t.getMessage()));
            }
        });
    }
}
