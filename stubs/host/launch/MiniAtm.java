package launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seldeto.emoneylib.MicroATM.MAA;
import com.seldeto.emoneylib.Object.SD;
import com.seldeto.emoneylib.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import stubs.emoney.EmoneyServer;
import stubs.microatm.MicroAtmServer;
import stubs.reader.BluetoothReaderLink;
import stubs.reader.MfReader;

/**
 * Start command of the micro-ATM screen MAA: starts the e-money backend, micro-ATM server and reader stand-ins,
 * starts MAA as its caller does, chooses the type, enters the amount, taps the button, runs the SDK screen MAA
 * starts (card and PIN at the reader) and prints MAA's result extras.
 * {@code mvn -q test -Dtest=Launch -Drun=MiniAtm [-Dtype=0..3] [-Damount=500] [-Dcard=ic|mag] [-Dpin=1234]}
 */
public class MiniAtm implements Runnable {

    @Override
    public void run() {
        try {
            EmoneyServer emoney = startEmoney();
            MicroAtmServer microAtm = MicroAtmHost.startServer();
            MfReader reader = MfReader.load();
            BluetoothReaderLink.attach(reader);
            reader.present(System.getProperty("card", "ic"));
            reader.type(System.getProperty("pin", "1234"));
            MAA maa = Robolectric.buildActivity(MAA.class, intent(emoney, microAtm)).setup().get();
            choose(maa, Integer.getInteger("type", 0));
            ((EditText) maa.findViewById(R.id.et_amount)).setText(System.getProperty("amount", "500"));
            maa.findViewById(R.id.btn_fingpay).performClick();
            runSdk(maa);
            MicroAtmHost.await(maa, maa::isFinishing);
            MicroAtmHost.printResult("MAA result", maa);
            emoney.stop();
            microAtm.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the e-money backend stand-in on a free port and points the SDK backend's URL at it; the phone grants
     * MAA's permissions and knows its IMEI and location.
     */
    public static EmoneyServer startEmoney() throws Exception {
        EmoneyServer server = new EmoneyServer();
        System.setProperty("emoney.baseUrl", server.start(0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6139);
        here.setLongitude(77.2090);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return server;
    }

    /** MAA's extras as its caller gives them: the backend's first user and the micro-ATM server's first merchant. */
    public static Intent intent(EmoneyServer emoney, MicroAtmServer microAtm) {
        JsonObject user = emoney.data.getAsJsonArray("users").get(0).getAsJsonObject();
        JsonObject merchant = microAtm.data.getAsJsonArray("merchants").get(0).getAsJsonObject();
        JsonObject detail = new JsonObject();
        detail.add("apiOutletID", merchant.get("merchantUserId"));
        detail.add("apiOutletPassword", merchant.get("merchantPassword"));
        detail.add("apiOutletMob", merchant.get("mobileNumber"));
        detail.add("apiPartnerID", merchant.get("superMerchantId"));
        return new Intent(RuntimeEnvironment.getApplication(), MAA.class)
                .putExtra("SDKType", 1)
                .putExtra("SDKDetails", new Gson().fromJson(detail, SD.class))
                .putExtra("PIN", user.get("pin").getAsString())
                .putExtra("USER_ID", user.get("userID").getAsInt())
                .putExtra("OUTLET_ID", user.get("outletID").getAsInt())
                .putExtra("PARTNER_ID", user.get("partnerID").getAsInt())
                .putExtra("SERVICE_TYPE", 1);
    }

    /** Opens the type chooser and taps the item at position. */
    public static void choose(Activity maa, int position) {
        maa.findViewById(R.id.txnTypeChooserView).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        popup.performItemClick(position);
    }

    /** Waits for the SDK screen MAA starts for its result; its intent. */
    public static Intent sdkStarted(Activity maa) {
        MicroAtmHost.await(maa, () -> shadowOf(maa).peekNextStartedActivityForResult() != null);
        return shadowOf(maa).getNextStartedActivityForResult().intent;
    }

    /** Waits for the activity MAA starts for a result, runs it to its end and hands its result back to MAA. */
    public static Intent runSdk(Activity maa) throws Exception {
        Intent started = sdkStarted(maa);
        Activity sdk = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
                started).setup().get();
        MicroAtmHost.await(sdk, sdk::isFinishing);
        shadowOf(maa).receiveResult(started, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        return started;
    }
}
