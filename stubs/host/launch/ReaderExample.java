package launch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import garteto.CardReadResult;
import garteto.Controller;
import garteto.DeviceConfig;
import garteto.Protocol;
import garteto.ReadCardParam;
import org.robolectric.RuntimeEnvironment;
import stubs.reader.AudioReaderLink;
import stubs.reader.BleReaderLink;
import stubs.reader.BluetoothReaderLink;
import stubs.reader.HidReaderLink;
import stubs.reader.MfReader;

/**
 * README example: the MF reader engine (garteto.Controller) on a channel against the reader stand-in: connect by
 * name, read the reader's info, run a sale with a test card and PIN, print the CardReadResult.
 * Options: -Dchannel=BLUETOOTH|BLE|HID|AUDIO (other than Bluetooth: connect by address), -Dcard=ic|mag
 * (cards.properties), -Dpin=1234, -Damount=1000 (cents).
 */
public class ReaderExample implements Runnable {

    @Override
    public void run() {
        try {
            MfReader reader = MfReader.load();
            Protocol.Transport channel = Protocol.Transport.valueOf(System.getProperty("channel", "BLUETOOTH"));
            if (channel == Protocol.Transport.BLE) {
                BleReaderLink.attach(reader);
            } else if (channel == Protocol.Transport.HID) {
                HidReaderLink.attach(reader);
            } else if (channel == Protocol.Transport.AUDIO) {
                AudioReaderLink.attach(reader);
            } else {
                BluetoothReaderLink.attach(reader);
            }
            Controller.init(RuntimeEnvironment.getApplication(), channel);
            shadowOf(Looper.getMainLooper()).idle();
            String address = channel == Protocol.Transport.BLUETOOTH ? reader.name() : reader.mac();
            System.out.println(channel + " connectPos(" + address + "): " + Controller.connectPos(address).valid);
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
