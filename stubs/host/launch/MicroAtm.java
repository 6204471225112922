package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.fingpay.microatmsdk.MicroAtmLoginScreen;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.TreeSet;

import stubs.microatm.MicroAtmServer;
import stubs.reader.BluetoothReaderLink;
import stubs.reader.MfReader;

/**
 * Start command of the micro-ATM SDK screen: starts the server and reader stand-ins, starts MicroAtmLoginScreen with
 * MAA's extras, presents a test card and types its PIN on the reader, prints the result extras.
 * {@code mvn -q test -Dtest=Launch -Drun=MicroAtm [-Dtype=2|3|4|7] [-Damount=500] [-Dcard=ic|mag] [-Dpin=1234]}
 */
public class MicroAtm implements Runnable {

    @Override
    public void run() {
        try {
            MicroAtmServer server = MicroAtmHost.startServer();
            MfReader reader = MfReader.load();
            BluetoothReaderLink.attach(reader);
            reader.present(System.getProperty("card", "ic"));
            reader.type(System.getProperty("pin", "1234"));
            Activity screen = Robolectric.buildActivity(MicroAtmLoginScreen.class, MicroAtmHost.intent(server,
                    MicroAtmLoginScreen.class, Integer.getInteger("type", 2), System.getProperty("amount", "500"))).setup().get();
            String dialog = MicroAtmHost.await(screen, screen::isFinishing);
            if (dialog != null) {
                System.out.println("ResultDialog: " + dialog);
            }
            ShadowActivity result = shadowOf(screen);
            System.out.println("result: " + (result.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
            Bundle extras = result.getResultIntent().getExtras();
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                System.out.println("  " + key + " = " + (value instanceof java.util.List ? new Gson().toJson(value) : value));
            }
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
