/*
 * Carries out one card transaction and holds helpers that the other screens share. transact runs
 * on a worker thread: signIn, connectReader, a card read through Controller.sale, then a POST to
 * the transaction endpoint whose answer fills the result intent. Status text goes to
 * tv_status_fingpay through show, so any screen that uses these helpers needs that view in its
 * layout. release runs after the try block, before either the result or the failure dialog. fail
 * turns any exception into a ResultDialog message.
 */
package com.fingpay.microatmsdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fingpay.microatmsdk.data.MerchantMasterData;
import com.fingpay.microatmsdk.data.MicroAtmTransactionResponse;
import com.fingpay.microatmsdk.utils.Utils;
import com.google.gson.JsonObject;

import java.io.InputStream;

import garteto.ApiClient;
import garteto.ApiException;
import garteto.CardReadResult;
import garteto.Controller;
import garteto.DeviceConfig;
import garteto.Protocol;
import garteto.ReadCardParam;
import garteto.ResultDialog;
import garteto.SessionState;

/**
 * The micro-ATM transaction screen, started for a result with the merchant's credentials and the transaction
 * (TYPE 2 withdrawal, 3 deposit, 4 balance enquiry, 7 mini statement): signs the merchant in, reads the card and
 * PIN on the paired reader, posts the transaction and returns its result. Failures go through ResultDialog.
 */
public class MicroAtmLoginScreen extends Activity {

    /**
     * Public and taken from TXN_ID; it is sent in the request and handed back unchanged as TXN_ID
     * in the result.
     */
    public String txnId;
    private String merchantId, password, amount, remarks, mobile, superMerchantId, imei;
    private boolean amountEditable;
    private double latitude, longitude;
    /**
     * When the extras are missing, TYPE and MICROATM_MANUFACTURER both default to 2, and latitude
     * and longitude default to 0.
     */
    private int type, manufacturer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingpay_progress);
        Intent intent = getIntent();
        merchantId = intent.getStringExtra("MERCHANT_USERID");
        password = intent.getStringExtra("MERCHANT_PASSWORD");
        amount = intent.getStringExtra("AMOUNT");
        remarks = intent.getStringExtra("REMARKS");
        mobile = intent.getStringExtra("MOBILE_NUMBER");
        amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
        txnId = intent.getStringExtra("TXN_ID");
        superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
        imei = intent.getStringExtra("IMEI");
        latitude = intent.getDoubleExtra("LATITUDE", 0);
        longitude = intent.getDoubleExtra("LONGITUDE", 0);
        type = intent.getIntExtra("TYPE", 2);
        manufacturer = intent.getIntExtra("MICROATM_MANUFACTURER", 2);
        new Thread(this::transact).start();
    }

    private void transact() {
        // Set only once connectReader has returned, so a failed connect is not released twice.
        boolean connected = false;
        Intent data = new Intent();
        Exception failure = null;
        try {
            signIn(this, merchantId, password, superMerchantId, imei, latitude, longitude);
            show(this, R.string.fingpay_connecting);
            String serial = connectReader(this);
            connected = true;
            show(this, R.string.fingpay_present_card);
            ReadCardParam param = new ReadCardParam();
            // Types 2 and 3 read the card as a sale; any other type, including 4 and 7, as a
            // balance read. The amount is set in hundredths: AMOUNT "150.5" gives 15050. An
            // editable, null or blank amount gives 0, and an unparseable one throws
            // NumberFormatException, which goes to fail.
            param.funcType = type == 2 || type == 3 ? Protocol.FuncType.FUNC_SALE : Protocol.FuncType.FUNC_BALANCE;
            // an editable amount is keyed in on the reader
            param.amount = amountEditable || !Utils.isNotEmpty(amount) ? 0 : Math.round(Double.parseDouble(amount) * 100);
            CardReadResult card = Controller.sale(param);
            // Only NOERROR with card type 1 to 3 goes on; anything else stops before any request
            // is sent.
            if (card.result != Protocol.ResultCode.NOERROR || card.cardType < 1 || card.cardType > 3) {
                throw new ApiException(getString(R.string.fingpay_card_not_read), "");
            }
            show(this, R.string.fingpay_processing);
            JsonObject request = new JsonObject();
            request.addProperty("txnId", txnId);
            request.addProperty("type", type);
            // Hundredths go back to units for the server, e.g. 15050 becomes 150.5.
            request.addProperty("amount", param.amount / 100.0);
            request.addProperty("remarks", remarks);
            request.addProperty("mobileNumber", mobile);
            request.addProperty("latitude", latitude);
            request.addProperty("longitude", longitude);
            request.addProperty("microAtmManufacturer", manufacturer);
            request.addProperty("deviceSerial", serial);
            request.addProperty("cardType", card.cardType);
            request.addProperty("pan", card.pan);
            request.addProperty("expiry", card.expiryDate);
            request.addProperty("track2", card.track2);
            request.addProperty("icData", card.icData);
            request.addProperty("panSn", card.panSn);
            request.addProperty("pinBlock", card.pinBlock);
            request.addProperty("ksn", card.ksn);
            MicroAtmTransactionResponse response = (MicroAtmTransactionResponse) ApiClient.postForObject(
                    Utils.getBaseUrl(this) + "transaction", request.toString(), this, MicroAtmTransactionResponse.class,
                    imei, superMerchantId);
            // A null answer carries whatever SessionState.lastError holds into the failure dialog.
            if (response == null) {
                throw new ApiException(SessionState.lastError, "");
            }
            SessionState.transactionResponse = response;
            // Set true for any non-null response; the server's own wording of the outcome is only
            // in MESSAGE.
            data.putExtra("TRANS_STATUS", true);
            data.putExtra("MESSAGE", response.message);
            data.putExtra("RRN", response.rrn);
            data.putExtra("TYPE", type);
            data.putExtra("CARD_NAME", response.cardNumber);
            data.putExtra("BANK_NAME", response.bankName);
            data.putExtra("TXN_ID", txnId);
            data.putExtra("TRANS_AMOUNT", response.transactionAmount);
            data.putExtra("BALANCE_AMOUNT", response.balanceAmount);
            data.putExtra("TRANS_TIME", response.transactionTime);
            // Added only when the server sent one; the list of Serializable items can travel in
            // the intent.
            if (response.miniStatement != null) {
                data.putExtra("MINI_STATEMENT", response.miniStatement);
            }
        } catch (Exception e) {
            failure = e;
        }
        // Runs on success and failure alike. connected is false when connectReader failed, and
        // that method already destroys the Controller on its own failure path.
        release(connected);
        if (failure != null) {
            fail(this, failure, false, false);
        } else {
            // setResult and finish go through the UI thread because transact runs on a worker
            // thread.
            runOnUiThread(() -> {
                setResult(RESULT_OK, data);
                finish();
            });
        }
    }

    /** Signs the merchant in: the server's token and session are kept by StorageManager (ApiClient). */
    static MerchantMasterData signIn(Activity activity, String merchantId, String password, String superMerchantId,
            String imei, double latitude, double longitude) throws Exception {
        // Meant for worker threads: show posts to the UI thread, and the blocking request runs on
        // the calling thread.
        show(activity, R.string.fingpay_signing_in);
        JsonObject request = new JsonObject();
        request.addProperty("merchantUserId", merchantId);
        request.addProperty("merchantPassword", password);
        request.addProperty("latitude", latitude);
        request.addProperty("longitude", longitude);
        // Credentials and coordinates go in an encrypted POST; imei and superMerchantId are passed
        // alongside to ApiClient.
        InputStream answer = ApiClient.postEncryptedStream(Utils.getBaseUrl(activity) + "login", request.toString(),
                activity, imei, superMerchantId);
        // A null stream and a refused answer both end in the ApiException, with its message taken
        // from SessionState.lastError.
        MerchantMasterData merchant = answer == null ? null
                : (MerchantMasterData) Utils.parseResponse(answer, MerchantMasterData.class, activity);
        if (merchant == null) {
            throw new ApiException(SessionState.lastError, "");
        }
        // Stored for later screens as well as returned.
        SessionState.merchantMaster = merchant;
        return merchant;
    }

    /**
     * Connects the paired reader (the first bonded device named like setting fingpay_reader_name); its serial, which
     * the reader's info reply carries in the field readPosInfo keeps as DeviceConfig.port.
     */
    static String connectReader(Context context) throws ApiException {
        // Keeps the first match: later bonded devices with the same name prefix are skipped, and
        // their order is whatever getBondedDevices returns.
        String address = null;
        try {
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                String name = device.getName();
                if (address == null && name != null && name.startsWith(context.getString(R.string.fingpay_reader_name))) {
                    address = device.getAddress();
                }
            }
        } catch (RuntimeException e) {
            address = null; // no Bluetooth, or no permission to use it
        }
        if (address == null) {
            throw new ApiException(context.getString(R.string.fingpay_reader_not_found), "");
        }
        // The application context is used, and Controller is initialised only after a reader is
        // found, so a missing reader never touches it.
        Controller.init(context.getApplicationContext(), Protocol.Transport.BLUETOOTH);
        // readPosInfo runs only when connectPos reports valid; otherwise info stays null and the
        // same error path is taken.
        DeviceConfig info = Controller.connectPos(address).valid ? Controller.readPosInfo() : null;
        if (info == null || info.result != Protocol.ResultCode.NOERROR) {
            // Destroyed here because the caller's connected flag is still false, so release would
            // skip it.
            Controller.destroy();
            throw new ApiException(context.getString(R.string.fingpay_reader_not_connected), "");
        }
        return info.port;
    }

    /** Lets the reader go before the result is handed on (a next screen may connect at once). */
    static void release(boolean connected) {
        if (connected) {
            // Disconnect comes before destroy; when connected is false, neither runs.
            Controller.disconnectPos();
            Controller.destroy();
        }
    }

    /**
     * Posts the text to the UI thread so the worker threads can call it; the view must exist in
     * the current layout.
     */
    static void show(Activity activity, int text) {
        activity.runOnUiThread(() -> ((TextView) activity.findViewById(R.id.tv_status_fingpay)).setText(text));
    }

    /** Reports a failure through ResultDialog (its OK hands the result on, or finishes the screen). */
    static void fail(Activity activity, Exception e, boolean keyInjection, boolean finishActivity) {
        // Logs this call site as MicroAtmLoginScreen.fail, because caller() takes the frame two
        // above itself.
        Utils.traceError();
        // Only an ApiException with a non-blank message is shown as is; any other exception, e.g.
        // a NumberFormatException from AMOUNT, shows server_issue.
        String message = e instanceof ApiException && Utils.isNotEmpty(e.getMessage()) ? e.getMessage()
                : activity.getString(R.string.server_issue);
        activity.runOnUiThread(() -> new ResultDialog(activity, message, true, keyInjection, finishActivity).show());
    }
}
