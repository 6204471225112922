package garteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garteto.Protocol.ResultCode;
import garteto.Protocol.Transport;
import stubs.reader.AudioReaderLink;
import stubs.reader.BleReaderLink;
import stubs.reader.HidReaderLink;
import stubs.reader.MfReader;

/** J16 on the other channels: Controller on BLE (GATT), USB HID and the headset jack against the MF reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderChannelsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a freshly loaded reader.
     */
    private final MfReader reader = MfReader.load();

    /**
     * Disconnects before destroying, then drains the main looper so that work posted during
     * teardown finishes before the next test starts.
     */
    @After
    public void disconnect() {
        Controller.disconnectPos();
        Controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CheckResult connect(Transport channel) {
        Controller.init(RuntimeEnvironment.getApplication(), channel);
        // Drains the main looper so that whatever init posts has run before connectPos is called.
        shadowOf(Looper.getMainLooper()).idle();
        return Controller.connectPos(reader.mac());
    }

    /**
     * Returns the connect result so that callers can check more than valid, as the audio test does
     * with its code.
     */
    private CheckResult readsInfo(Transport channel) {
        CheckResult connected = connect(channel);
        assertTrue(connected.valid);
        assertEquals(channel, Controller.getConnectType());
        DeviceConfig info = Controller.readPosInfo();
        assertEquals(ResultCode.NOERROR, info.result);
        assertEquals("MP-M60-0001", info.name);
        assertEquals("M60M-READER-V2.52", info.host);
        // The last command the reader received must be the one readPosInfo sent, which shows that
        // nothing else went out after it.
        assertEquals(0x8008, reader.lastCommand());
        return connected;
    }

    @Test
    public void bleReadsInfo() throws Exception {
        BleReaderLink.attach(reader);
        readsInfo(Transport.BLE);
    }

    @Test
    public void hidReadsInfo() {
        HidReaderLink.attach(reader);
        readsInfo(Transport.HID);
    }

    @Test
    public void audioReadsInfoAfterItsHandshake() throws Exception {
        AudioReaderLink.attach(reader);
        // code: the status of the last reply decoded (the handshake's and the clock's, played and recorded)
        assertEquals(0, readsInfo(Transport.AUDIO).code);
        // connecting again ends the running link's recording first: one recorder, and the reader still answers
        for (int i = 0; i < 5; i++) {
            assertTrue(CommManager.audioTransport.connect(reader.mac()));
        }
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("AudioTransport")).count());
        assertEquals(ResultCode.NOERROR, Controller.readPosInfo().result);
    }

    @Test
    public void audioUnpluggedDoesNotConnect() throws Exception {
        AudioReaderLink.attach(reader);
        // The sticky broadcast goes out before connect, so the plug state is already reported as 0
        // when the Controller looks for it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        CheckResult result = connect(Transport.AUDIO);
        assertFalse(result.valid);
        assertEquals("Audio device is not plugged in", result.message);
        assertFalse(Controller.isConnected());
    }
}
