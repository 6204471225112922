package garteto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import stubs.anfu.AnfuHost;
import stubs.anfu.AnfuReader;

/** The rules the Anfu reader flow rests on: the AF reply's LRC, the "07" timeout, SwipeHandler's message chain. */
@RunWith(RobolectricTestRunner.class)
public class AnfuReaderRulesTest {
    private final AnfuHost.Recorder listener = new AnfuHost.Recorder(false);
    private final byte[] request = FrameBuilder.buildFrame('\u0095', '\u0002', (char) 1, new byte[] {0x01, 0x02, 0x00, 0x01});

    /** Connected over classic Bluetooth with no reader: the test answers on the socket itself. */
    private CAFSwipeController connectedToNothing() {
        CAFSwipeController controller = AnfuHost.controller(true, listener);
        controller.connectDevice(AnfuHost.ADDRESS);
        assertTrue(AnfuHost.await(() -> listener.has("onDeviceConnected"), 10000));
        return controller;
    }

    private byte[] exchange(CAFSwipeController controller, byte[] reply) throws Exception {
        ShadowBluetoothSocket socket = shadowOf(controller.blueManager.classicConnector.socket.getSocket());
        FutureTask<byte[]> sent = new FutureTask<>(() -> controller.blueManager.sendBytes(request, 5));
        new Thread(sent).start();
        while (socket.getOutputStreamSink().available() < request.length) {
            Thread.sleep(10); // (a piped read with no live writer fails)
        }
        assertArrayEquals(request, socket.getOutputStreamSink().readNBytes(request.length));
        socket.getInputStreamFeeder().write(reply, 0, 5);
        Thread.sleep(100);
        socket.getInputStreamFeeder().write(reply, 5, reply.length - 5);
        return sent.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void replyBodyIsReturnedOnlyWhenTheLrcHolds() throws Exception {
        CAFSwipeController controller = connectedToNothing();
        byte[] reply = FrameBuilder.buildFrame('\u0095', '\u0002', (char) 1, new byte[] {'0', '0', 0x01, 0x01, 0x55});
        assertArrayEquals(new byte[] {'/', (byte) 0x95, 0x02, 0x01, '0', '0', 0x01, 0x01, 0x55}, exchange(controller, reply));
        reply[reply.length - 1] ^= 0x01;
        assertNull(exchange(controller, reply));
        // a reply longer than the socket's first 3072 bytes
        byte[] payload = new byte[4000];
        assertEquals(4 + payload.length, exchange(controller, FrameBuilder.buildFrame('\u0095', '\u0002', (char) 1, payload)).length);
    }

    @Test
    public void timeoutIs07AndTheWaitEndsQuietly() {
        // no reply within the time given: the bare "07"
        assertArrayEquals(new byte[] {'0', '7'}, connectedToNothing().blueManager.sendBytes(request, 1));

        // the reader's own timeout while waiting for a card: status "07", reported as "0002", which SwipeHandler leaves silent
        new AnfuReader(AnfuHost.ADDRESS, "anfu-reader-card.properties");
        listener.events.clear();
        CAFSwipeController controller = AnfuHost.controller(false, listener);
        controller.connectDevice(AnfuHost.ADDRESS);
        assertTrue(AnfuHost.await(() -> controller.blueManager.bleDevice.service.deviceAddress != null, 10000));
        controller.startSwiper(null, 1);
        assertTrue(AnfuHost.await(() -> controller.responseMap != null, 20000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0002", controller.responseMap.get("0000"));
        assertTrue(listener.events.isEmpty());
    }

    private String handle(CAFSwipeController controller, int what, String... pairs) {
        listener.events.clear();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        controller.responseMap = map;
        controller.handler.sendEmptyMessage(what);
        shadowOf(Looper.getMainLooper()).idle();
        return String.join(", ", listener.events);
    }

    @Test
    public void swipeHandlerReportsByStatusAndChainsToTheCardRead() {
        CAFSwipeController controller = AnfuHost.controller(true, listener);
        assertEquals("onTradeCancelled", handle(controller, 1014, "0000", "0006"));
        assertEquals("onTradeTimeout", handle(controller, 1014, "0000", "0007"));
        assertEquals("", handle(controller, 1014, "0000", "0002"));
        assertEquals("onError 1001", handle(controller, 1014, "0000", "0000", "01", "09"));
        assertEquals("onError 2002", handle(controller, 1022, "0000", "0000", "01", "00", "05", "6080321234567893", "06", "2812", "08", "00"));
        assertEquals("onCardReadCancelled", handle(controller, 1022, "0000", "0005"));
        assertEquals("onError 1001", handle(controller, 1032, "0000", "0000"));

        // an IC card starts the IC read (1025), whose reply (none: not connected) comes back as 1026
        // (the reply may already be handled within handle()'s idle: the whole sequence is checked once it is in)
        handle(controller, 1014, "0000", "0000", "01", "02");
        assertTrue(AnfuHost.await(() -> listener.has("onError"), 10000));
        assertEquals("onCardTypeDetected IC_CARD, onError 1001", String.join(", ", listener.events));
    }
}
