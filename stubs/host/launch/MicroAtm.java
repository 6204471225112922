package launch;

import android.app.Activity;

import com.fingpay.microatmsdk.MicroAtmLoginScreen;

import org.robolectric.Robolectric;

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
            MicroAtmHost.printResult("result", screen);
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
