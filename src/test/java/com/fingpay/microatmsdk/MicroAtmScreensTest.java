/*
 * Runs the SDK's screens end to end under Robolectric against a test server and a simulated card
 * reader. Each test starts a new server and loads the reader. run attaches the reader with a card
 * and PIN only when a card is given, builds the screen the intent names, and waits until it
 * finishes. Every screen ends with RESULT_OK, so success and failure differ only in the
 * TRANS_STATUS and MESSAGE extras. The text of any dialog shown is kept in dialog. Calls within
 * one test share the server's state, so later transactions see earlier ones.
 */
package com.fingpay.microatmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fingpay.microatmsdk.data.TransactionInfoHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import garteto.StorageManager;
import launch.MicroAtmHost;
import stubs.microatm.MicroAtmServer;
import stubs.reader.BluetoothReaderLink;
import stubs.reader.MfReader;

/** J15, J19: the SDK screens as MAA starts them, against the micro-ATM server and the MF reader stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MicroAtmScreensTest {

    private MicroAtmServer server;
    private MfReader reader;
    /**
     * Holds the text MicroAtmHost.await returned for the last screen run. The successful
     * withdrawal expects null here; the failure cases expect the dialog's message.
     */
    private String dialog;

    /**
     * A new server for every test, so balances, sessions and history start out the same in each
     * test.
     */
    @Before
    public void start() throws Exception {
        server = MicroAtmHost.startServer();
        reader = MfReader.load();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the screen; the reader (if card is given) has that card and the PIN 1234; waits for its end. */
    private Intent run(Intent intent, String card) throws Exception {
        // With no card the reader is never attached, which is how the first failure case gets its
        // "reader not found" dialog.
        if (card != null) {
            BluetoothReaderLink.attach(reader);
            reader.present(card);
            reader.type("1234");
        }
        // The activity class comes from the intent's component name, so one helper runs both the
        // login and the key-injection screens. setup takes the screen through create, start and
        // resume.
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        dialog = MicroAtmHost.await(screen, screen::isFinishing);
        // Asserted even for failures: the screens report errors through TRANS_STATUS false and
        // MESSAGE, not through the result code.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    private Intent transaction(int type, String amount, String card) throws Exception {
        return run(MicroAtmHost.intent(server, MicroAtmLoginScreen.class, type, amount), card);
    }

    @Test
    public void withdrawalThenBalanceMiniStatementAndHistory() throws Exception {
        // Type codes 2, 4 and 7 are passed for the withdrawal, balance enquiry and mini statement,
        // in that order. The TYPE extra echoes the code back.
        Intent cw = transaction(2, "500", "ic");
        assertNull(dialog);
        assertTrue(cw.getStringExtra("MESSAGE"), cw.getBooleanExtra("TRANS_STATUS", false));
        assertEquals(2, cw.getIntExtra("TYPE", 0));
        assertEquals("476173XXXXXX0119", cw.getStringExtra("CARD_NAME"));
        assertEquals("State Bank of India", cw.getStringExtra("BANK_NAME"));
        assertTrue(cw.getStringExtra("RRN").matches("\\d{12}"));
        // After withdrawing 500 the reported balance is 24500. The balance enquiry below must
        // report the same figure, so the enquiry itself does not change it.
        assertEquals(24500.0, cw.getDoubleExtra("BALANCE_AMOUNT", 0), 0);
        // A successful sign-in leaves a non-empty session id and token in the SDK's stored
        // preferences.
        StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());
        assertFalse(storage.prefs.getValue("SESSION_ID").isEmpty());
        assertFalse(storage.prefs.getValue("TOKEN").isEmpty());

        Intent be = transaction(4, "", "ic");
        assertTrue(be.getStringExtra("MESSAGE"), be.getBooleanExtra("TRANS_STATUS", false));
        assertEquals(24500.0, be.getDoubleExtra("BALANCE_AMOUNT", 0), 0);

        Intent ms = transaction(7, "", "ic");
        @SuppressWarnings("unchecked")
        ArrayList<TransactionInfoHistory> statement = (ArrayList<TransactionInfoHistory>) ms.getSerializableExtra("MINI_STATEMENT");
        assertEquals(1, statement.size());
        // The statement's only entry is the withdrawal above, matched by its RRN and its amount of
        // 500.
        assertEquals(cw.getStringExtra("RRN"), statement.get(0).rrn);
        assertEquals(500.0, statement.get(0).amount, 0);

        Activity history = Robolectric.buildActivity(HistoryScreen.class,
                MicroAtmHost.intent(server, HistoryScreen.class, 0, "")).setup().get();
        ListView list = history.findViewById(R.id.lv_history_fingpay);
        MicroAtmHost.await(history, () -> list.getAdapter() != null);
        // Three entries, newest first: the mini statement at position 0 and the withdrawal at 2.
        // The withdrawal reads as type, amount and masked card, then RRN and status on a second
        // line.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).contains("Mini Statement"));
        assertTrue(((String) list.getAdapter().getItem(2)).contains("Cash Withdrawal  500.00  476173XXXXXX0119\nRRN "
                + cw.getStringExtra("RRN") + "  Success"));
    }

    @Test
    public void keyInjectionLoadsKeysThatTheNextPinIsCheckedWith() throws Exception {
        // Runs the key-injection screen with a card present; success is shown as the "Keys loaded"
        // dialog.
        Intent keys = run(MicroAtmHost.intent(server, MATMKeyInjectionScreen.class, 0, ""), "ic");
        assertEquals("Keys loaded", dialog);
        assertTrue(keys.getBooleanExtra("TRANS_STATUS", false));
        // the reader now enciphers the PIN under the DUKPT key the server issued
        Intent cw = transaction(2, "100", "ic");
        assertTrue(cw.getStringExtra("MESSAGE"), cw.getBooleanExtra("TRANS_STATUS", false));
    }

    @Test
    public void failuresReturnThroughResultDialogWithTransStatusFalse() throws Exception {
        Intent noReader = transaction(2, "500", null);
        assertEquals("Card reader not found: pair it in the Bluetooth settings", dialog);
        assertFalse(noReader.getBooleanExtra("TRANS_STATUS", true));
        assertEquals(dialog, noReader.getStringExtra("MESSAGE"));

        // The same login intent with MERCHANT_PASSWORD overridden and no reader attached. The
        // asserted message shows the password is rejected before any reader lookup.
        Intent wrongPassword = run(MicroAtmHost.intent(server, MicroAtmLoginScreen.class, 2, "500")
                .putExtra("MERCHANT_PASSWORD", "wrong"), null);
        assertEquals("Invalid merchant id or password", wrongPassword.getStringExtra("MESSAGE"));
        assertFalse(wrongPassword.getBooleanExtra("TRANS_STATUS", true));

        Intent withdrawal = MicroAtmHost.intent(server, MicroAtmLoginScreen.class, 2, "1000");
        Intent insufficient = run(withdrawal, "mag");
        assertEquals("Insufficient funds", insufficient.getStringExtra("MESSAGE"));
        assertFalse(insufficient.getBooleanExtra("TRANS_STATUS", true));
        // The TXN_ID put in the request comes back unchanged in the failed result.
        assertEquals(withdrawal.getStringExtra("TXN_ID"), insufficient.getStringExtra("TXN_ID"));

        // A session lifetime of 0 makes the session from the earlier calls expire at once. The
        // next transaction and the history screen then both fail with the same message; the
        // history screen finishes, and await returns that message.
        server.sessionSeconds = 0;
        Intent expired = transaction(2, "100", "mag");
        assertEquals("Session expired, please sign in again", expired.getStringExtra("MESSAGE"));
        assertFalse(expired.getBooleanExtra("TRANS_STATUS", true));
        Activity history = Robolectric.buildActivity(HistoryScreen.class,
                MicroAtmHost.intent(server, HistoryScreen.class, 0, "")).setup().get();
        assertEquals("Session expired, please sign in again", MicroAtmHost.await(history, history::isFinishing));
    }
}
