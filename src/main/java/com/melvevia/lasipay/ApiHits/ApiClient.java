/*
 * Keeps one Retrofit instance and rebuilds it only when the base URL changes. The lasipay.baseUrl
 * system property, when it is set, replaces the constant.
 */
package com.melvevia.lasipay.ApiHits;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        String baseUrl = System.getProperty("lasipay.baseUrl", ApplicationConstant.INSTANCE.baseUrl);
        // Comparing against the built client's URL lets a changed property take effect on the very
        // next call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // callbacks on the main looper, as Retrofit does on a device
            retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }
}
