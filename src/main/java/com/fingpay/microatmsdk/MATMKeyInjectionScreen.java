/*
 * Loads keys into the paired reader on a worker thread: sign in, connect the reader, post its
 * serial to the keys endpoint, then write the returned keys into the reader in a fixed order. The
 * reader is released before any dialog appears, whether or not a step failed. The outcome stays in
 * loaded until onDialogClosed returns it to the caller.
 */
package com.fingpay.microatmsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fingpay.microatmsdk.data.KeysResponseModel;
import com.fingpay.microatmsdk.utils.Utils;
import com.google.gson.JsonObject;

import garteto.ApiClient;
import garteto.ApiException;
import garteto.ByteUtils;
import garteto.Controller;
import garteto.Protocol;
import garteto.ResultDialog;
import garteto.SessionState;

/**
 * Loads the paired reader's keys from the server: main key and PIN key (loadMainKey), DUKPT key (loadDukpt) when
 * given. Started with the merchant's credentials (MERCHANT_USERID, MERCHANT_PASSWORD, SUPER_MERCHANTID, IMEI);
 * returns RESULT_OK with TRANS_STATUS (keys loaded) and MESSAGE once the result dialog is closed.
 */
public class MATMKeyInjectionScreen extends Activity {

    private String merchantId, password, superMerchantId, imei;
    /**
     * True only when every key write that was attempted succeeded; it stays false after any
     * exception.
     */
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingpay_progress);
        Intent intent = getIntent();
        merchantId = intent.getStringExtra("MERCHANT_USERID");
        password = intent.getStringExtra("MERCHANT_PASSWORD");
        superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
        imei = intent.getStringExtra("IMEI");
        new Thread(this::inject).start();
    }

    private void inject() {
        // Set only after connectReader returns, so release disconnects only a reader that was
        // actually connected.
        boolean connected = false;
        Exception failure = null;
        try {
            MicroAtmLoginScreen.signIn(this, merchantId, password, superMerchantId, imei, 0, 0);
            MicroAtmLoginScreen.show(this, R.string.fingpay_connecting);
            String serial = MicroAtmLoginScreen.connectReader(this);
            connected = true;
            MicroAtmLoginScreen.show(this, R.string.fingpay_loading_keys);
            JsonObject request = new JsonObject();
            // The server chooses the keys by the serial that connectReader read from the reader.
            request.addProperty("deviceSerial", serial);
            KeysResponseModel keys = (KeysResponseModel) ApiClient.postForObject(Utils.getBaseUrl(this) + "keys",
                    request.toString(), this, KeysResponseModel.class, imei, superMerchantId);
            if (keys == null) {
                throw new ApiException(SessionState.lastError, "");
            }
            // Kept in SessionState before the writes, so it is there even if a write fails.
            SessionState.keysResponse = keys;
            // The main key goes in first as KEK and the PIN key second as MAINKEY, both at INDEX0;
            // && stops at the first failed write. The DUKPT step is skipped and counts as success
            // when ipek is null or blank. Example: both loadMainKey flags true and ipek empty
            // gives loaded = true.
            loaded = Controller.loadMainKey(Protocol.KeyKind.KEK, Protocol.PinIndex.INDEX0, Protocol.TrackMode.DOUBLE,
                    ByteUtils.hexToBytes(keys.mainKey), ByteUtils.hexToBytes(keys.mainKeyKcv), new byte[0]).flag
                    && Controller.loadMainKey(Protocol.KeyKind.MAINKEY, Protocol.PinIndex.INDEX0, Protocol.TrackMode.DOUBLE,
                    ByteUtils.hexToBytes(keys.pinKey), ByteUtils.hexToBytes(keys.pinKeyKcv), new byte[0]).flag
                    && (!Utils.isNotEmpty(keys.ipek) || Controller.loadDukpt(Protocol.PinIndex.INDEX0,
                    ByteUtils.hexToBytes(keys.ipek), ByteUtils.hexToBytes(keys.ksn)).valid);
        } catch (Exception e) {
            failure = e;
        }
        // Runs on both paths before any dialog, so the reader is free whatever the result.
        MicroAtmLoginScreen.release(connected);
        if (failure != null) {
            // keyInjection is true here and finishActivity false, unlike the history and
            // transaction screens.
            MicroAtmLoginScreen.fail(this, failure, true, false);
        } else {
            // Reached only without an exception; a rejected key write shows fingpay_keys_failed.
            String message = getString(loaded ? R.string.fingpay_keys_loaded : R.string.fingpay_keys_failed);
            runOnUiThread(() -> new ResultDialog(this, message, true, true, false).show());
        }
    }

    /** ResultDialog's OK: hands the outcome back to the caller. */
    public void onDialogClosed(String message) {
        // TRANS_STATUS carries loaded, which is false unless every attempted write succeeded.
        setResult(RESULT_OK, new Intent().putExtra("TRANS_STATUS", loaded).putExtra("MESSAGE", message));
        finish();
    }
}
