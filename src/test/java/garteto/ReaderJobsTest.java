package garteto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garteto.Protocol.ResultCode;
import stubs.reader.BluetoothReaderLink;
import stubs.reader.MfReader;
import stubs.reader.ReaderCrypto;

/** J16-J18: Controller on Bluetooth (RFCOMM) against the MF reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    private static final byte[] MAIN_KEY = ReaderCrypto.hex("0123456789ABCDEFFEDCBA9876543210");

    private MfReader reader;
    private BluetoothDevice device;

    @Before
    public void connect() throws Exception {
        reader = MfReader.load();
        device = BluetoothReaderLink.attach(reader);
        Controller.init(RuntimeEnvironment.getApplication(), Protocol.Transport.BLUETOOTH);
        shadowOf(Looper.getMainLooper()).idle();
        // Connects by the reader's name, while ReaderChannelsTest connects by its MAC.
        assertTrue(Controller.connectPos(reader.name()).valid);
    }

    @After
    public void disconnect() {
        Controller.disconnectPos();
        Controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsInfoAndStatusAndSeesTheReaderGo() {
        assertEquals(Protocol.Transport.BLUETOOTH, Controller.getConnectType());
        DeviceConfig info = Controller.readPosInfo();
        assertEquals(ResultCode.NOERROR, info.result);
        assertEquals("MP-M60-0001", info.name);
        assertEquals("M60M-READER-V2.52", info.host);
        assertEquals("M60A0001", info.port);
        assertEquals(Protocol.DeviceType.WORKKEYLOAD, info.mode);
        assertTrue(info.enabled);
        assertTrue(Controller.queryStatus().ok);
        assertEquals(0x1D08, reader.lastCommand());

        // The ACL-disconnected broadcast carries the attached device, and the looper is idled so
        // the receiver runs. After that the Controller reports itself disconnected, and
        // queryStatus returns CONNDISCONNECT instead of sending anything.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Controller.isConnected());
        assertEquals(ResultCode.CONNDISCONNECT, Controller.queryStatus().result);
    }

    @Test
    public void saleReadsAMagneticCardAndAChipCardWithPin() {
        // The card and the PIN are queued before the sale starts, and the fixed amount of 1000
        // means no amount entry is needed.
        reader.present("mag");
        reader.type("1234");
        ReadCardParam sale = new ReadCardParam();
        sale.funcType = Protocol.FuncType.FUNC_SALE;
        sale.amount = 1000;
        CardReadResult mag = Controller.sale(sale);
        assertEquals(ResultCode.NOERROR, mag.result);
        assertEquals(1, mag.cardType);
        assertEquals("6071234500000019", mag.pan);
        assertEquals("2812", mag.expiryDate);
        // Track 2 is the PAN, a D separator and then expiry 2812, which is where pan and
        // expiryDate are split from.
        assertEquals("6071234500000019D28121200000123400000", mag.track2);
        assertEquals(4, mag.pinLen);
        assertEquals(ReaderCrypto.hex(ReaderCrypto.tdes(MAIN_KEY, ReaderCrypto.pinBlock("1234", mag.pan), true)),
                mag.pinBlock);
        // A magnetic card carries no chip data, so icData stays null.
        assertEquals(null, mag.icData);

        // amount 0: the cardholder keys it in on the reader first
        reader.present("ic");
        // The order matters: with no amount set, the reader consumes the first typed entry (2500)
        // as the amount and the second (4321) as the PIN.
        reader.type("2500");
        reader.type("4321");
        ReadCardParam sale2 = new ReadCardParam();
        sale2.funcType = Protocol.FuncType.FUNC_SALE;
        CardReadResult ic = Controller.sale(sale2);
        assertEquals(ResultCode.NOERROR, ic.result);
        assertEquals(2, ic.cardType);
        assertEquals(2500, ic.amount);
        assertEquals("4761739001010119", ic.pan);
        assertEquals("01", ic.panSn);
        assertEquals(ReaderCrypto.hex(ReaderCrypto.tdes(MAIN_KEY, ReaderCrypto.pinBlock("4321", ic.pan), true)),
                ic.pinBlock);
        assertTrue(ic.icData, ic.icData.startsWith("9F2608"));
        // The chip data must carry the keyed-in amount of 2500 as a 6-byte value, which shows that
        // the amount typed on the reader reached the transaction.
        assertTrue(ic.icData, ic.icData.contains("9F0206000000002500") && ic.icData.contains("9C0100"));
        assertTrue(ic.icData, ic.icData.contains("9F360200139505000000040"));
    }

    @Test
    public void loadsKeysEntersPinAndStoresEmvParameters() {
        byte[] work = ReaderCrypto.hex("1111111111111111FFFFFFFFFFFFFFFF");
        byte[] wrapped = ReaderCrypto.tdes(MAIN_KEY, work, true);
        // A check value that does not match the work key makes the load fail, with flag false.
        assertFalse(Controller.loadMainKey(Protocol.KeyKind.MAINKEY, Protocol.PinIndex.INDEX0, Protocol.TrackMode.DOUBLE,
                wrapped, new byte[] {1, 2, 3, 4}, new byte[0]).flag);
        // With the real check value of the work key, the load succeeds.
        FlagResult loaded = Controller.loadMainKey(Protocol.KeyKind.MAINKEY, Protocol.PinIndex.INDEX0,
                Protocol.TrackMode.DOUBLE, wrapped, ReaderCrypto.checkValue(work), new byte[0]);
        assertEquals(ResultCode.NOERROR, loaded.result);
        assertTrue(loaded.flag);
        reader.type("9876");
        ApduResult pin = Controller.inputPin("6071234500000019");
        assertEquals(Protocol.CardKind.OK, pin.type);
        assertEquals(4, pin.pinLen);
        // The PIN block now decrypts under the loaded work key, not MAIN_KEY, so the load has
        // changed the key used for PIN entry.
        assertArrayEquals(ReaderCrypto.tdes(work, ReaderCrypto.pinBlock("9876", "6071234500000019"), true), pin.pinBlock);

        // DUKPT (ANSI X9.24 test key): the PIN comes back under the first transaction key, with its KSN
        byte[] ipek = ReaderCrypto.hex("6AC292FAA1315B4D858AB3A3D7D5933A");
        SignedResult dukpt = Controller.loadDukpt(Protocol.PinIndex.INDEX1, ipek, ReaderCrypto.hex("FFFF9876543210E00000"));
        assertEquals(ResultCode.NOERROR, dukpt.result);
        assertTrue(dukpt.valid);
        // The signature returned for the DUKPT load is the IPEK's check value.
        assertArrayEquals(ReaderCrypto.checkValue(ipek), dukpt.signature);
        reader.type("1234");
        pin = Controller.inputPin("4012345678909");
        // The KSN counter goes from ...E00000 as loaded to ...E00001 on the first PIN entry.
        assertEquals("FFFF9876543210E00001", ReaderCrypto.hex(pin.ksn));
        assertArrayEquals(ReaderCrypto.tdes(ReaderCrypto.hex("042666B49184CF5C68DE9628D0397B36"),
                ReaderCrypto.pinBlock("1234", "4012345678909"), true), pin.pinBlock);

        assertTrue(Controller.setEmvParam("9F1A020840"));
        // Tag 9F1A with declared length 05 and no value bytes is refused, while the well-formed 02
        // 0840 above is accepted.
        assertFalse(Controller.setEmvParam("9F1A05"));
        assertEquals(ResultCode.NOERROR, Controller.exchangeData(Protocol.ListOperation.ADD,
                ReaderCrypto.hex("9F0607A00000000310109F1B0400002710")).result);
        BytesResult aids = Controller.exchangeData(Protocol.ListOperation.READLIST, new byte[0]);
        // Only the AID TLV of the added entry (9F06, 7 bytes) comes back, which is 20 hex
        // characters, that is 10 bytes, and matches aids.length. The 9F1B part is left out.
        assertEquals("9F0607A0000000031010", ReaderCrypto.hex(aids.data));
        assertEquals(10, aids.length);
        byte[] caKey = ReaderCrypto.hex("9F0605A0000000039F220101DF0203010001");
        Controller.exchangeSecure(Protocol.ListAction.ADD, caKey);
        // Reading with just the key's identifying prefix returns the whole stored CA key entry.
        EncryptedResult read = Controller.exchangeSecure(Protocol.ListAction.READAPPOINT,
                ReaderCrypto.hex("9F0605A0000000039F220101"));
        assertArrayEquals(caKey, read.data);
    }
}
