package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.fingpay.microatmsdk.R;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import garteto.ResultDialog;
import stubs.microatm.MicroAtmServer;

/** The micro-ATM SDK screens on this host: the server stand-in, MAA's extras, waiting for a screen's outcome. */
public final class MicroAtmHost {

    private MicroAtmHost() {
    }

    /** Starts the server stand-in on a free port of 127.0.0.1 and points the SDK's base URL at it. */
    public static MicroAtmServer startServer() throws IOException {
        MicroAtmServer server = new MicroAtmServer();
        System.setProperty("fingpay.baseUrl", server.start(0));
        return server;
    }

    /** The extras MAA starts MicroAtmLoginScreen with, for the stand-in's first merchant. */
    public static Intent intent(MicroAtmServer server, Class<? extends Activity> screen, int type, String amount) {
        com.google.gson.JsonObject merchant = server.data.getAsJsonArray("merchants").get(0).getAsJsonObject();
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("MERCHANT_USERID", merchant.get("merchantUserId").getAsString())
                .putExtra("MERCHANT_PASSWORD", merchant.get("merchantPassword").getAsString())
                .putExtra("AMOUNT", amount)
                .putExtra("REMARKS", "")
                .putExtra("MOBILE_NUMBER", merchant.get("mobileNumber").getAsString())
                .putExtra("AMOUNT_EDITABLE", false)
                .putExtra("TXN_ID", "TXN" + System.currentTimeMillis())
                .putExtra("SUPER_MERCHANTID", merchant.get("superMerchantId").getAsString())
                .putExtra("IMEI", "358240051111110")
                .putExtra("LATITUDE", 28.6139)
                .putExtra("LONGITUDE", 77.2090)
                .putExtra("TYPE", type)
                .putExtra("MICROATM_MANUFACTURER", 2);
    }

    /** Prints the screen's result code and extras (the launch commands' output). */
    public static void printResult(String label, Activity screen) {
        ShadowActivity result = shadowOf(screen);
        System.out.println(label + ": " + (result.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        Bundle extras = result.getResultIntent().getExtras();
        for (String key : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            System.out.println("  " + key + " = " + (value instanceof java.util.List ? new Gson().toJson(value) : value));
        }
    }

    /**
     * Runs the main looper until done (at most 60 s). A ResultDialog shown meanwhile is closed with its OK, as the
     * user would; its message is returned (null if none showed).
     */
    public static String await(Activity screen, BooleanSupplier done) {
        String message = null;
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen still running after 60 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof ResultDialog && dialog.isShowing()) {
                message = ((TextView) dialog.findViewById(R.id.tv_message_fingpay)).getText().toString();
                dialog.findViewById(R.id.btn_ok_fingpay).performClick();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
