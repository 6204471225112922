/*
 * Exercises the MF reader protocol below Controller: RequestFrame layout and sequence numbers,
 * HexTlvUtil's TLV encoding and ByteUtils' TLV reading, how CommManager picks the matching reply
 * out of received bytes, and how result codes and reader statuses become results. link() puts a
 * ScriptedPort into CommManager.transport, and unlink() restores the Bluetooth transport after
 * each test. The port answers inside write(): it reads the command and sequence from the outgoing
 * frame and feeds the script's reply to received() before write returns. RequestFrame.seq is
 * static, so tests that check sequences set it first.
 */
package garteto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garteto.Protocol.ResultCode;
import stubs.reader.MfReader;
import stubs.reader.ReaderCrypto;

/**
 * The MF frames, the TLV encoding and the receive rules that the reader protocol rests on (HexTlvUtil logs
 * through android.util.Log): CommManager against a scripted link whose far end answers each request.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    /** The far end: for each request (command, seq) the bytes it sends back, or null for silence. */
    interface Script {
        /**
         * seq is the request's sequence byte; a normal reply carries next(seq).
         */
        byte[] answer(int cmd, int seq);
    }

    /**
     * A QueuedPort whose far end is the test's script.
     */
    static final class ScriptedPort extends QueuedPort {
        /**
         * Every command written, in order, for tests that check what was sent.
         */
        final List<Integer> sent = new CopyOnWriteArrayList<Integer>();
        /**
         * volatile so a script swapped by the test thread is seen by whichever thread calls write.
         */
        volatile Script script;

        /**
         * Starts connected; a script can clear the flag to drop the link.
         */
        ScriptedPort() { connected = true; }
        public boolean connect(String data) { return true; }
        public void disconnect() { connected = false; }
        public void init(Context context) { }

        public int write(byte[] data, int offset, int length) {
            // Bytes 5 and 6 are the big-endian command and byte 7 the sequence, after the 4D 46
            // header, the two length bytes and the '/' marker.
            int cmd = (data[offset + 5] & 0xFF) << 8 | data[offset + 6] & 0xFF;
            sent.add(cmd);
            byte[] reply = script.answer(cmd, data[offset + 7]);
            if (reply != null) {
                // Fed back within the write call, on the writer's thread.
                received(reply, 0, reply.length);
            }
            // Reports the whole length written.
            return length;
        }
    }

    private final ScriptedPort port = new ScriptedPort();

    /**
     * The port is installed after Controller.init, so it is the one CommManager uses during the
     * test.
     */
    private void link(Script script) {
        Controller.init(RuntimeEnvironment.getApplication(), Protocol.Transport.BLUETOOTH);
        port.script = script;
        CommManager.transport = port;
    }

    @After
    public void unlink() {
        // Restores the Bluetooth transport so later tests don't inherit the scripted port.
        CommManager.transport = CommManager.btTransport;
    }

    /**
     * The reply sequence the reader uses: one more than the request, with 127 followed by 0;
     * requests themselves wrap from 127 to 1.
     */
    static int next(int seq) {
        return seq == 127 ? 0 : seq + 1;
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    @Test
    public void requestFrameHasBcdLengthSequenceAndXorTrailer() {
        // The counter is advanced before use, so 126 gives this frame the sequence 127.
        RequestFrame.seq = 126;
        RequestFrame frame = new RequestFrame(0x8008);
        frame.addByte((byte) 7);
        frame.addString("AB");
        byte[] out = new byte[64];
        int n = frame.build(out);

        // data = 07 | 00 02 'A' 'B' (5 bytes), L = 5 + 4 = 9, total = L + 6
        assertEquals(15, n);
        // Layout: 4D 46, BCD length 00 09, '/', command 80 08, sequence 127, the data, then the
        // trailer byte 02.
        assertArrayEquals(new byte[] {0x4D, 0x46, 0x00, 0x09, '/', (byte) 0x80, 0x08, 127, 7, 0x00, 0x02, 'A', 'B', 0x02},
                java.util.Arrays.copyOf(out, 14));
        // The last byte is the XOR of everything from the length bytes through 02, the header
        // excluded.
        byte lrc = 0;
        for (int i = 2; i < 14; i++) {
            lrc ^= out[i];
        }
        assertEquals(lrc, out[14]);

        // the sequence wraps from 127 to 1, and the length is BCD (100 + 4 = 0x01 0x04)
        RequestFrame big = new RequestFrame(0x1C03);
        // 100 zero bytes make L = 104, written as BCD 01 04 rather than binary 0x68, and a total
        // of 110.
        big.addPart(new byte[100]);
        byte[] out2 = new byte[200];
        assertEquals(110, big.build(out2));
        // After 127 the sequence goes to 1, skipping 0.
        assertEquals(1, out2[7]);
        assertEquals(0x01, out2[2]);
        assertEquals(0x04, out2[3]);
    }

    @Test
    public void tlvEncodingWritesTagLengthValueInOrder() {
        Map<String, String> tags = new LinkedHashMap<>();
        tags.put("9F02", "000000001000");
        tags.put("5A", "6212345678");
        // A null value is written as the tag with length 0.
        tags.put("DF75", null);
        // Values are hex strings packed two digits to a byte, so 12 digits give length 6 and 10
        // digits length 5, in the map's insertion order.
        assertArrayEquals(new byte[] {(byte) 0x9F, 0x02, 6, 0, 0, 0, 0, 0x10, 0x00,
                0x5A, 5, 0x62, 0x12, 0x34, 0x56, 0x78, (byte) 0xDF, 0x75, 0}, HexTlvUtil.encodeTlv(tags));

        // longer values take 81 xx and 82 xx xx, sized to fit, and their lengths read back
        Map<String, String> big = new LinkedHashMap<>();
        big.put("DF01", "11".repeat(200));
        big.put("DF02", "22".repeat(300));
        // 200 bytes take 81 C8 and 300 bytes 82 01 2C, so 2 + 2 + 200 + 2 + 3 + 300 = 509 bytes.
        byte[] tlv = HexTlvUtil.encodeTlv(big);
        assertEquals(2 + 2 + 200 + 2 + 3 + 300, tlv.length);
        Buffer value = new Buffer();
        // Reading starts at the length, just past the 2-byte tag, and returns how many length
        // bytes it used; the second field's length sits at 206 = 2 + 2 + 200 + 2.
        assertEquals(2, ByteUtils.readTlvField(value, tlv, 2));
        assertEquals(200, value.dataLength);
        assertEquals(3, ByteUtils.readTlvField(value, tlv, 206));
        assertEquals(300, value.dataLength);
        assertEquals(0x22, value.data[299]);
    }

    @Test
    public void replyIsFoundAfterNoiseStrayFramesAndABadLength() {
        // One delivery holds, in order: junk with a false 4D 46 header and the non-BCD length AB
        // CD, a frame for another command, a reply to the right command with the wrong sequence,
        // and last the real reply; only the last is taken.
        link((cmd, seq) -> cat(new byte[] {0x00, 0x13, 0x4D, 0x46, (byte) 0xAB, (byte) 0xCD, 0x7F},
                MfReader.frame(0x1DAB, seq, "00", new byte[] {0x00, 0x02, 'h', 'i'}),
                MfReader.frame(cmd, next(next(seq)), "00", new byte[] {1}),
                MfReader.frame(cmd, next(seq), "00", new byte[] {0})));
        StatusResult status = Controller.queryStatus();
        assertEquals(ResultCode.NOERROR, status.result);
        // Status byte 0 reads as ok; further down a 1 reads as not ok.
        assertTrue(status.ok);
    }

    @Test
    public void sequenceWrapsFrom127To1AndTheReplyTo127CarriesZero() {
        List<Integer> seqs = new CopyOnWriteArrayList<Integer>();
        link((cmd, seq) -> {
            // Records each request's sequence and answers with next(seq).
            seqs.add(seq);
            return MfReader.frame(cmd, next(seq), "00", new byte[] {0});
        });
        RequestFrame.seq = 126;
        assertTrue(Controller.queryStatus().ok);
        assertTrue(Controller.queryStatus().ok);
        // The second request goes out with 1, and the first reply, carrying 0, was accepted.
        assertEquals(List.of(127, 1), seqs);
        // a reply carrying the request's own sequence is not taken
        port.script = (cmd, seq) -> MfReader.frame(cmd, seq, "00", new byte[] {0});
        // With the own-sequence reply ignored, the call waits out its 300 ms and times out.
        assertEquals(ResultCode.TIMEOUT, CommManager.transceive(new RequestFrame(0x1D08), 300).getCommResult());
    }

    @Test
    public void silenceTimesOutAndCancelAsksTheReaderItsStatus() throws Exception {
        // Only 0x1D08 gets an answer; every other command meets silence.
        link((cmd, seq) -> cmd == 0x1D08 ? MfReader.frame(cmd, next(seq), "00", new byte[] {0}) : null);
        long start = System.currentTimeMillis();
        assertEquals(ResultCode.TIMEOUT, CommManager.transceive(new RequestFrame(0x8008), 300).getCommResult());
        // The 300 ms timeout ends the call well within 2 seconds.
        assertTrue(System.currentTimeMillis() - start < 2000);

        // cancelComm from a second thread after 300 ms ends the wait inside sale.
        Thread canceller = new Thread(() -> {
            ByteUtils.sleepMs(300);
            Controller.cancelComm();
        });
        canceller.start();
        CardReadResult card = Controller.sale(new ReadCardParam());
        canceller.join();
        assertEquals(ResultCode.CANCEL, card.result);
        // The first 0x8008 is the timed-out transceive above; sale itself sent 0x8009, and the
        // cancel sent 0x1D08, the only command answered.
        assertEquals(List.of(0x8008, 0x8009, 0x1D08), port.sent);
    }

    @Test
    public void resultCodesAndReaderStatusesMapToResults() {
        // One-element arrays let the test change the status and data the script sends between
        // calls.
        String[] code = {"01"};
        byte[][] data = {new byte[0]};
        link((cmd, seq) -> MfReader.frame(cmd, next(seq), code[0], data[0]));
        // The same status 01 is CMDNOTSUPPORT as a frame result, makes setEmvParam return false,
        // and reads as PARAMSERR in readPosInfo's result.
        assertEquals(ResultCode.CMDNOTSUPPORT, CommManager.transceive(new RequestFrame(0x1234)).getCommResult());
        assertFalse(Controller.setEmvParam("9F1A020356"));
        assertEquals(ResultCode.PARAMSERR, Controller.readPosInfo().result);
        code[0] = "07";
        assertEquals(ResultCode.TIMEOUT, Controller.loadMainKey(Protocol.KeyKind.PLAINTEXT, Protocol.PinIndex.INDEX0,
                Protocol.TrackMode.DOUBLE, new byte[16], new byte[0], new byte[0]).result);
        // A status of x1 maps to OTHERERR.
        code[0] = "x1";
        assertEquals(ResultCode.OTHERERR, Controller.queryStatus().result);

        code[0] = "00";
        // With status 00 the first data byte is the reader's state: 2 reads as TIMEOUT and 6 as
        // CANCEL.
        data[0] = new byte[] {2};
        assertEquals(Protocol.CardKind.TIMEOUT, Controller.inputPin("").type);
        data[0] = new byte[] {6};
        assertEquals(Protocol.CardKind.CANCEL, Controller.inputPin("").type);
        // 0 is OK, followed by the PIN length 4, an 8-byte PIN block and a 10-byte KSN.
        data[0] = new byte[] {0, 4, 1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
        ApduResult pin = Controller.inputPin("");
        assertEquals(Protocol.CardKind.OK, pin.type);
        assertEquals(4, pin.pinLen);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, pin.pinBlock);
        assertArrayEquals(new byte[] {9, 8, 7, 6, 5, 4, 3, 2, 1, 0}, pin.ksn);
        data[0] = new byte[] {1};
        // A status byte of 1 makes queryStatus not ok.
        assertFalse(Controller.queryStatus().ok);

        // the link drops while waiting: disconnected, and the port is closed
        port.script = (cmd, seq) -> {
            port.connected = false;
            return null;
        };
        assertEquals(ResultCode.CONNDISCONNECT, Controller.queryStatus().result);
        // A second call after the drop still gives CONNDISCONNECT.
        assertEquals(ResultCode.CONNDISCONNECT, Controller.queryStatus().result);
        assertFalse(Controller.isConnected());
    }

    /** One field of the card read reply: tag, 2-byte big-endian length, value. */
    static byte[] field(int tag, byte[] value) {
        // A 300-byte value, for example, gets the length bytes 01 2C.
        return cat(new byte[] {(byte) tag, (byte) (value.length >> 8), (byte) value.length}, value);
    }

    @Test
    public void cardReplyFieldsAreReadBackFromTheFrame() {
        // Card type, ASCII PAN, track 2 length 31, track 2 as packed digits with an F pad, IC
        // data, three one-byte fields of value 1, a 2-byte PIN block, and a last field that claims
        // 9 bytes but carries one.
        byte[] fields = cat(field(1, new byte[] {2}), field(2, "4761739001010119".getBytes()),
                field(5, new byte[] {0, 31}), field(7, ReaderCrypto.hex("4761739001010119D27122260000000F")),
                field(11, ReaderCrypto.hex("9F02060000000010009C0100")), field(12, new byte[] {1}),
                field(20, new byte[] {1}), field(15, new byte[] {1}), field(14, new byte[] {0x12, 0x34}),
                new byte[] {13, 0, 9, 4});
        int n = fields.length;
        // The field block is prefixed with its length as two BCD bytes; here n = 83, giving 00 83.
        byte[] raw = MfReader.frame(0x8009, 5, "00", cat(new byte[] {(byte) (n / 1000 << 4 | n / 100 % 10),
                (byte) (n % 100 / 10 << 4 | n % 10)}, fields));
        ResponseFrame frame = new ResponseFrame(raw, raw.length);
        assertEquals(0x8009, frame.getCommand());
        assertEquals(ResultCode.NOERROR, frame.getCommResult());

        CardReadResult card = new CardReadResult();
        card.parseResponse(frame);
        assertEquals(2, card.cardType);
        assertEquals("4761739001010119", card.pan);
        assertEquals(31, card.track2Len);
        // Track 2 unpacks to 32 digits and is cut to its declared 31, dropping the F pad.
        assertEquals("4761739001010119D27122260000000", card.track2);
        assertEquals("9F02060000000010009C0100", card.icData);
        assertTrue(card.fallback);
        // panSn comes back as hex text, 01 from its one byte, and the PIN block as 1234 from bytes
        // 12 34.
        assertEquals("01", card.panSn);
        assertEquals("1234", card.pinBlock);
        // The last field falls short of its declared length, and pinLen is left at 0.
        assertEquals(0, card.pinLen);

        // Status 08 gives STATUS, and the data is read in order: a string of length 3, then one
        // byte.
        byte[] info = MfReader.frame(0x8008, 1, "08", new byte[] {0x00, 0x03, 'M', 'P', ' ', 7});
        ResponseFrame reply = new ResponseFrame(info, info.length);
        assertEquals(ResultCode.STATUS, reply.getCommResult());
        assertEquals("MP ", reply.readLvString());
        assertEquals(7, reply.readByte());
        // A null buffer with a negative length is accepted and reads as CONNDISCONNECT.
        assertEquals(ResultCode.CONNDISCONNECT, new ResponseFrame(null, -5).getCommResult());
    }
}
