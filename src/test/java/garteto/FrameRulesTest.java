package garteto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MF request frame and the TLV encoding that the reader protocol rests on (HexTlvUtil logs through android.util.Log). */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    @Test
    public void requestFrameHasBcdLengthSequenceAndXorTrailer() {
        RequestFrame.seq = 126;
        RequestFrame frame = new RequestFrame(0x8008);
        frame.addByte((byte) 7);
        frame.addString("AB");
        byte[] out = new byte[64];
        int n = frame.build(out);

        // data = 07 | 00 02 'A' 'B' (5 bytes), L = 5 + 4 = 9, total = L + 6
        assertEquals(15, n);
        assertArrayEquals(new byte[] {0x4D, 0x46, 0x00, 0x09, '/', (byte) 0x80, 0x08, 127, 7, 0x00, 0x02, 'A', 'B', 0x02},
                java.util.Arrays.copyOf(out, 14));
        byte lrc = 0;
        for (int i = 2; i < 14; i++) {
            lrc ^= out[i];
        }
        assertEquals(lrc, out[14]);

        // the sequence wraps from 127 to 1, and the length is BCD (100 + 4 = 0x01 0x04)
        RequestFrame big = new RequestFrame(0x1C03);
        big.addPart(new byte[100]);
        byte[] out2 = new byte[200];
        assertEquals(110, big.build(out2));
        assertEquals(1, out2[7]);
        assertEquals(0x01, out2[2]);
        assertEquals(0x04, out2[3]);
    }

    @Test
    public void tlvEncodingWritesTagLengthValueInOrder() {
        Map<String, String> tags = new LinkedHashMap<>();
        tags.put("9F02", "000000001000");
        tags.put("5A", "6212345678");
        tags.put("DF75", null);
        assertArrayEquals(new byte[] {(byte) 0x9F, 0x02, 6, 0, 0, 0, 0, 0x10, 0x00,
                0x5A, 5, 0x62, 0x12, 0x34, 0x56, 0x78, (byte) 0xDF, 0x75, 0}, HexTlvUtil.encodeTlv(tags));
    }
}
