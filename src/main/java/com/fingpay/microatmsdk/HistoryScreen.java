/*
 * Shows the merchant's transaction list. onCreate reads the credentials from the starting intent
 * and runs load on a new thread. load signs in, fetches the history, stores it in
 * SessionState.transactionHistory and builds one two-line text row per transaction. View updates
 * go back to the UI thread through runOnUiThread. Any failure from sign-in, the request or parsing
 * is reported through MicroAtmLoginScreen.fail with finishActivity set.
 */
package com.fingpay.microatmsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fingpay.microatmsdk.data.TransactionInfoHistory;
import com.fingpay.microatmsdk.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import garteto.ApiClient;
import garteto.ApiException;
import garteto.SessionState;

/** The merchant's micro-ATM transactions as the server recorded them, newest first. */
public class HistoryScreen extends Activity {

    /**
     * Taken from the starting intent; each is null when its extra is missing, and all four go to
     * sign-in and to the history request.
     */
    private String merchantId, password, superMerchantId, imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingpay_history);
        Intent intent = getIntent();
        merchantId = intent.getStringExtra("MERCHANT_USERID");
        password = intent.getStringExtra("MERCHANT_PASSWORD");
        superMerchantId = intent.getStringExtra("SUPER_MERCHANTID");
        imei = intent.getStringExtra("IMEI");
        // Network and parsing run off the UI thread, so load may touch views only inside
        // runOnUiThread.
        new Thread(this::load).start();
    }

    private void load() {
        try {
            // Sign-in comes first, with zero coordinates; if it throws, the history request is
            // never sent.
            MicroAtmLoginScreen.signIn(this, merchantId, password, superMerchantId, imei, 0, 0);
            InputStream answer = ApiClient.getStream(Utils.getBaseUrl(this) + "history", this, imei, superMerchantId);
            // A null stream and a refused answer both leave items null; that becomes an
            // ApiException carrying whatever SessionState.lastError holds.
            TransactionInfoHistory[] items = answer == null ? null
                    : (TransactionInfoHistory[]) Utils.parseResponse(answer, TransactionInfoHistory[].class, this);
            if (items == null) {
                throw new ApiException(SessionState.lastError, "");
            }
            // The full list is kept in SessionState for other screens, not only the display rows.
            SessionState.transactionHistory = new ArrayList<>(Arrays.asList(items));
            ArrayList<String> lines = new ArrayList<>();
            for (TransactionInfoHistory t : items) {
                // Example row: amount 1500 becomes "1500.00" and a failed item ends with "Failed:
                // " plus its message; String.format uses the device's default locale.
                lines.add(t.transactionTime + "  " + t.transactionType + "  " + String.format("%.2f", t.amount) + "  "
                        + t.cardNumber + "\nRRN " + t.rrn + "  " + (t.status ? "Success" : "Failed: " + t.message));
            }
            // An empty list shows fingpay_no_history instead of the header, and the adapter is
            // still set, with no rows.
            runOnUiThread(() -> {
                ((TextView) findViewById(R.id.tv_status_fingpay)).setText(
                        lines.isEmpty() ? getString(R.string.fingpay_no_history) : getString(R.string.fingpay_history));
                ((ListView) findViewById(R.id.lv_history_fingpay)).setAdapter(
                        new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
            });
        } catch (Exception e) {
            MicroAtmLoginScreen.fail(this, e, false, true);
        }
    }
}
