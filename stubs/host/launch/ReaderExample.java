package launch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import garteto.CardReadResult;
import garteto.Controller;
import garteto.DeviceConfig;
import garteto.Protocol;
import garteto.ReadCardParam;
import org.robolectric.RuntimeEnvironment;
import stubs.reader.BluetoothReaderLink;
import stubs.reader.MfReader;

/**
 * README example: the MF reader engine (garteto.Controller) on Bluetooth against the reader stand-in: connect by
 * name, read the reader's info, run a sale with a test card and PIN, print the CardReadResult.
 * Options: -Dcard=ic|mag (cards.properties), -Dpin=1234, -Damount=1000 (cents).
 */
public class ReaderExample implements Runnable {

    @Override
    public void run() {
        try {
            MfReader reader = MfReader.load();
            BluetoothReaderLink.attach(reader);
            Controller.init(RuntimeEnvironment.getApplication(), Protocol.Transport.BLUETOOTH);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("connectPos(" + reader.name() + "): " + Controller.connectPos(reader.name()).valid);
            DeviceConfig info = Controller.readPosInfo();
            System.out.println("reader: " + info.name + ", firmware " + info.host + ", serial " + info.port
                    + ", key mode " + info.mode);
            reader.present(System.getProperty("card", "ic"));
            reader.type(System.getProperty("pin", "1234"));
            ReadCardParam sale = new ReadCardParam();
            sale.funcType = Protocol.FuncType.FUNC_SALE;
            sale.amount = Long.parseLong(System.getProperty("amount", "1000"));
            CardReadResult card = Controller.sale(sale);
            System.out.print(card);
            Controller.disconnectPos();
            Controller.destroy();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
