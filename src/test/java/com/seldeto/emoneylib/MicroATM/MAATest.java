/*
 * Drives MAA in Robolectric the way its caller launches it, with an intent from MiniAtm.intent
 * that points it at e-money and micro-ATM stub servers started fresh for each test. A test picks a
 * transaction type, enters an amount and taps the start button. It then checks the SDK screen MAA
 * launches, the result intent MAA finishes with, or the transaction the e-money stub recorded. SDK
 * replies come either from MiniAtm.runSdk with a Bluetooth card reader stub attached, or are
 * injected with receiveResult. Empty input, a missing type and a refused user leave the e-money
 * stub with no transaction.
 */
package com.seldeto.emoneylib.MicroATM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fingpay.microatmsdk.HistoryScreen;
import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import com.google.gson.JsonObject;
import com.seldeto.emoneylib.AEPS.EKYCPA;
import com.seldeto.emoneylib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import launch.MicroAtmHost;
import launch.MiniAtm;
import stubs.emoney.EmoneyServer;
import stubs.microatm.MicroAtmServer;
import stubs.reader.BluetoothReaderLink;
import stubs.reader.MfReader;

/** J12-J14: MAA started as its caller does, against the e-money backend, micro-ATM server and reader stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MAATest {

    /**
     * Both servers are replaced before every test, and the tests rely on that: the first backend
     * transaction in a test is 100001, the next 100002.
     */
    private EmoneyServer emoney;
    private MicroAtmServer microAtm;

    @Before
    public void start() throws Exception {
        emoney = MiniAtm.startEmoney();
        microAtm = MicroAtmHost.startServer();
    }

    @After
    public void stop() {
        // Stopped after each test so the next start() brings up new servers.
        emoney.stop();
        microAtm.stop();
    }

    /**
     * Builds and sets up MAA, selects the type by index, fills in the amount and taps start; it
     * returns without waiting, so the caller decides whether to run the SDK, inject its result or
     * read an error.
     */
    private MAA maa(int type, String amount) {
        MAA maa = Robolectric.buildActivity(MAA.class, MiniAtm.intent(emoney, microAtm)).setup().get();
        MiniAtm.choose(maa, type);
        ((EditText) maa.findViewById(R.id.et_amount)).setText(amount);
        maa.findViewById(R.id.btn_fingpay).performClick();
        return maa;
    }

    /** MAA's result, once it has finished. */
    private Intent result(MAA maa) {
        // Waits until MAA finishes, then requires RESULT_OK: failures, refusals and cancellations
        // below all come back as OK with error extras.
        MicroAtmHost.await(maa, maa::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(maa).getResultCode());
        return shadowOf(maa).getResultIntent();
    }

    @Test
    public void withdrawalInitiatesRunsTheCardAndUpdatesTheMiniBankTransaction() throws Exception {
        // The reader stub holds an inserted chip card and the PIN 1234, and is attached to the
        // Bluetooth link before MAA is created.
        MfReader reader = MfReader.load();
        BluetoothReaderLink.attach(reader);
        reader.present("ic");
        reader.type("1234");
        // Type index 0 is a withdrawal; the tap first records transaction 100001 on the e-money
        // stub, whose id the SDK intent then carries.
        MAA maa = maa(0, "500");
        Intent sdk = MiniAtm.runSdk(maa);
        // The SDK starts at its login screen with type 2 for this withdrawal and the device IMEI
        // and location of the test environment.
        assertEquals(MicroAtmLoginScreen.class.getName(), sdk.getComponent().getClassName());
        assertEquals("100001", sdk.getStringExtra("TXN_ID"));
        assertEquals(2, sdk.getIntExtra("TYPE", 0));
        assertEquals("358240051111110", sdk.getStringExtra("IMEI"));
        // Delta 0: the latitude must match exactly.
        assertEquals(28.6139, sdk.getDoubleExtra("LATITUDE", 0), 0);
        Intent result = result(maa);
        // ERROR_CODE 0 with TXN_STATUS 2 is the success case, and RNP_TRANS_ID is the backend id
        // prefixed with MB.
        assertEquals(0, result.getIntExtra("ERROR_CODE", -1));
        assertEquals(2, result.getIntExtra("TXN_STATUS", 0));
        assertEquals("MB100001", result.getStringExtra("RNP_TRANS_ID"));
        assertTrue(result.getBooleanExtra("TRANS_STATUS", false));
        assertEquals(500.0, result.getDoubleExtra("TRANS_AMOUNT", 0), 0);
        // The backend record was updated to status 2 with the same amount, service type 101, the
        // RRN as its live id and the masked card number.
        JsonObject txn = emoney.transactions.get("100001");
        assertEquals(2, txn.get("status").getAsInt());
        assertEquals(500.0, txn.get("amount").getAsDouble(), 0);
        assertEquals("101", txn.get("serviceType").getAsString());
        assertEquals(result.getStringExtra("RRN"), txn.get("liveID").getAsString());
        assertEquals(result.getStringExtra("RRN"), result.getStringExtra("RNP_LIVE_ID"));
        assertEquals("476173XXXXXX0119", txn.get("cardNum").getAsString());
    }

    @Test
    public void balanceEnquiryGoesStraightToTheSdkAndReturnsItsResult() {
        MAA maa = Robolectric.buildActivity(MAA.class, MiniAtm.intent(emoney, microAtm)).setup().get();
        // Index 2 is balance enquiry: the button text changes and the amount field is hidden, so
        // no amount is needed.
        MiniAtm.choose(maa, 2);
        assertEquals("Continue to balance enquiry", ((TextView) maa.findViewById(R.id.btnTxt)).getText().toString());
        assertEquals(View.GONE, maa.findViewById(R.id.amountView).getVisibility());
        maa.findViewById(R.id.btn_fingpay).performClick();
        Intent sdk = MiniAtm.sdkStarted(maa);
        // Balance enquiry goes out as SDK type 4 with a local id starting with fingpay, and
        // nothing is recorded on the backend.
        assertEquals(4, sdk.getIntExtra("TYPE", 0));
        assertTrue(sdk.getStringExtra("TXN_ID").startsWith("fingpay"));
        assertTrue(emoney.transactions.isEmpty());
        // The SDK's reply is injected directly; MAA passes its MESSAGE on as ERROR_MSG and copies
        // BALANCE_AMOUNT.
        shadowOf(maa).receiveResult(sdk, Activity.RESULT_OK, new Intent().putExtra("TRANS_STATUS", true)
                .putExtra("TYPE", 4).putExtra("MESSAGE", "Balance Enquiry successful").putExtra("BALANCE_AMOUNT", 24500.0));
        Intent result = result(maa);
        assertEquals(0, result.getIntExtra("ERROR_CODE", -1));
        assertEquals("Balance Enquiry successful", result.getStringExtra("ERROR_MSG"));
        assertEquals(24500.0, result.getDoubleExtra("BALANCE_AMOUNT", 0), 0);
    }

    @Test
    public void historyOpensForTheOutletsMerchant() {
        MAA maa = Robolectric.buildActivity(MAA.class, MiniAtm.intent(emoney, microAtm)).setup().get();
        // History starts the SDK's HistoryScreen, and MAA finishes itself at once.
        maa.findViewById(R.id.btn_history).performClick();
        Intent started = shadowOf(maa).getNextStartedActivity();
        assertEquals(HistoryScreen.class.getName(), started.getComponent().getClassName());
        assertTrue(maa.isFinishing());
        // The history screen runs against the micro-ATM stub; the await must return null once the
        // list has an adapter or the screen closes, and the history it shows is empty.
        Activity history = Robolectric.buildActivity(HistoryScreen.class, started).setup().get();
        ListView list = history.findViewById(com.fingpay.microatmsdk.R.id.lv_history_fingpay);
        assertNull(MicroAtmHost.await(history, () -> list.getAdapter() != null || history.isFinishing()));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void ekycOpensWithTheSdkDetail() {
        MAA maa = Robolectric.buildActivity(MAA.class, MiniAtm.intent(emoney, microAtm)).setup().get();
        // The KYC button opens EKYCPA with the outlet id, mobile and partner id, shown as the
        // first child of its content view.
        maa.findViewById(R.id.btn_kyc).performClick();
        Intent started = shadowOf(maa).getNextStartedActivity();
        assertEquals(EKYCPA.class.getName(), started.getComponent().getClassName());
        Activity ekyc = Robolectric.buildActivity(EKYCPA.class, started).setup().get();
        TextView detail = (TextView) ((ViewGroup) ekyc.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Outlet ID: rnp1001\nMobile: 9876543210\nPartner ID: 266", detail.getText().toString());
    }

    @Test
    public void emptyAmountNoTypeAndRefusedUserStopBeforeTheSdk() {
        // An empty amount sets an error on the field and goes no further.
        MAA empty = maa(0, "");
        assertEquals("Please enter amount.", ((EditText) empty.findViewById(R.id.et_amount)).getError().toString());

        MAA noType = Robolectric.buildActivity(MAA.class, MiniAtm.intent(emoney, microAtm)).setup().get();
        ((TextView) noType.findViewById(R.id.transactionType)).setText("");
        noType.findViewById(R.id.btn_fingpay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select any type", ((TextView) noType.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        // A PIN of 0000 in the launch intent is refused by the e-money stub, and MAA finishes with
        // code 202 and the API's message plus a suffix.
        MAA wrongPin = Robolectric.buildActivity(MAA.class, MiniAtm.intent(emoney, microAtm).putExtra("PIN", "0000")).setup().get();
        ((EditText) wrongPin.findViewById(R.id.et_amount)).setText("500");
        wrongPin.findViewById(R.id.btn_fingpay).performClick();
        Intent refused = result(wrongPin);
        assertEquals(202, refused.getIntExtra("ERROR_CODE", 0));
        assertEquals("Invalid user or PIN - Api Response Error", refused.getStringExtra("ERROR_MSG"));

        // Neither of the first two cases started any activity; the refused one is covered by its
        // result above.
        for (MAA maa : new MAA[]{empty, noType}) {
            assertNull(shadowOf(maa).getNextStartedActivity());
        }
        // None of the three cases reached the backend's transaction list.
        assertTrue(emoney.transactions.isEmpty());
    }

    @Test
    public void failedOrCancelledSdkResultsEndTheTransaction() {
        // Type index 1 for 900; the injected SDK reply reports failure with its own TYPE 3 and
        // message.
        MAA failed = maa(1, "900");
        shadowOf(failed).receiveResult(MiniAtm.sdkStarted(failed), Activity.RESULT_OK, new Intent().putExtra("TRANS_STATUS", false)
                .putExtra("TYPE", 3).putExtra("MESSAGE", "Insufficient funds"));
        Intent result = result(failed);
        // A failed SDK result gives code 203, TXN_STATUS 3 and the SDK message after "Failed - ",
        // and marks backend transaction 100001 with status 3.
        assertEquals(203, result.getIntExtra("ERROR_CODE", 0));
        assertEquals(3, result.getIntExtra("TXN_STATUS", 0));
        assertEquals("Failed - Insufficient funds", result.getStringExtra("ERROR_MSG"));
        assertEquals(3, emoney.transactions.get("100001").get("status").getAsInt());

        MAA cancelled = maa(0, "500");
        // A cancel with no data still finishes with TXN_STATUS 3 and MESSAGE Canceled; it is the
        // test's second backend transaction, 100002, whose remark becomes Canceled.
        shadowOf(cancelled).receiveResult(MiniAtm.sdkStarted(cancelled), Activity.RESULT_CANCELED, null);
        result = result(cancelled);
        assertEquals(3, result.getIntExtra("TXN_STATUS", 0));
        assertEquals("Canceled", result.getStringExtra("MESSAGE"));
        assertEquals("Canceled", emoney.transactions.get("100002").get("remark").getAsString());

        // A cancelled balance enquiry has no backend transaction, and ends with code 210 and its
        // own message.
        MAA balance = maa(2, "");
        shadowOf(balance).receiveResult(MiniAtm.sdkStarted(balance), Activity.RESULT_CANCELED, null);
        result = result(balance);
        assertEquals(210, result.getIntExtra("ERROR_CODE", 0));
        assertEquals("Canceled - You have canceled", result.getStringExtra("ERROR_MSG"));
    }
}
