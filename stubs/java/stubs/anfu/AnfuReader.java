package stubs.anfu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import garteto.AppLog;
import garteto.BlueManager;
import garteto.FrameBuilder;

/**
 * Stand-in for the Anfu card reader: a Bluetooth peer at an address that answers AF frames (garteto.FrameBuilder)
 * over the classic socket (serve) or through the BLE service stand-in (answer). It waits for a card (D1 21, until
 * present() or the request's timeout), reads its test card (stubs/data, e.g. anfu-reader-card.properties) as a
 * magnetic stripe (D1 22) or an IC / contactless EMV card (1C 05 / 1C 08: the requested tags, with the terminal's
 * tags from the request, a random 9F37, the ATC, and 9F26 = 3DES MAC under acKey), makes the ISO 9564 format-0
 * PIN block of the card's PIN under pinKey (1E 21), cancels a wait (1D 08) and returns stored e-signature data (95 02).
 */
public final class AnfuReader {
    private static final Map<String, AnfuReader> READERS = new ConcurrentHashMap<>();

    public final String address;
    private final Properties card = new Properties();
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();
    private String presented;
    private boolean cancelled;
    private boolean waiting;
    private int waits;
    private int atc;

    public AnfuReader(String address, String cardFile) {
        this.address = address;
        try (InputStream in = AnfuReader.class.getResourceAsStream("/" + cardFile)) {
            card.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalArgumentException("no card file " + cardFile, e);
        }
        atc = Integer.parseInt(card.getProperty("9F36"), 16);
        READERS.put(address.toUpperCase(), this);
    }

    public static AnfuReader find(String address) {
        return address == null ? null : READERS.get(address.toUpperCase());
    }

    /** The card is swiped ("mag"), inserted ("ic") or tapped ("rf"); null takes it away. */
    public void present(String kind) {
        synchronized (lock) {
            presented = kind;
            lock.notifyAll();
        }
    }

    /** True while the reader waits for a card (its screen asks for one). */
    public boolean isWaiting() {
        synchronized (lock) {
            return waiting;
        }
    }

    /** The reply frame to one request frame; null (no reply) for a frame whose length or LRC is wrong. */
    public byte[] answer(byte[] frame) {
        int n = frame.length < 4 ? 0 : (frame[2] & 0xFF) << 8 | frame[3] & 0xFF;
        if (n < 4 || frame.length != n + 6 || !AppLog.verifyLrc(AppLog.bytesToHex(Arrays.copyOfRange(frame, 2, n + 6)))) {
            return null;
        }
        char cmd1 = (char) (frame[5] & 0xFF);
        char cmd2 = (char) (frame[6] & 0xFF);
        Map<String, String> req = AppLog.toTagMap(AppLog.parseTlv(Arrays.copyOfRange(frame, 8, n + 4)));
        String reply;
        try {
            switch (cmd1 << 8 | cmd2) {
                case 0xD121: reply = waitForCard(Integer.parseInt(req.get("02"), 16)); break;
                case 0xD122: reply = magnetic(); break;
                case 0x1C05: reply = emv("ic", AppLog.parseTlv(req.get("01"))); break;
                case 0x1C08: reply = emv("rf", AppLog.parseTlv(req.get("01"))); break;
                case 0x1E21: reply = pinBlock(req.get("04")); break;
                case 0x1D08: reply = cancel(); break;
                case 0x9502: reply = eSignature(Integer.parseInt(req.get("01"), 16), Integer.parseInt(req.get("02"), 16)); break;
                default: reply = "01";
            }
        } catch (InterruptedException | GeneralSecurityException | RuntimeException e) {
            reply = "01";
        }
        if (reply == null) {
            // a wait ended by the host's cancel is answered with the cancel's acknowledgement
            cmd1 = 0x1D;
            cmd2 = 0x08;
            reply = "00";
        }
        byte[] tlv = AppLog.hexToBytes(reply.substring(2));
        byte[] payload = Arrays.copyOf(reply.substring(0, 2).getBytes(), 2 + tlv.length);
        System.arraycopy(tlv, 0, payload, 2, tlv.length);
        return FrameBuilder.buildFrame(cmd1, cmd2, (char) (frame[7] & 0xFF), payload);
    }

    /** Answers the frames written to in on out, each on its own thread (a wait must not hold up a cancel). */
    public void serve(InputStream in, OutputStream out) {
        Thread link = new Thread(() -> {
            BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            try {
                while (true) {
                    int available = in.available();
                    if (available > 0) {
                        byte[] chunk = new byte[available];
                        pending.write(chunk, 0, in.read(chunk));
                        byte[] data = pending.toByteArray();
                        int pos = 0;
                        while (data.length - pos >= 4) {
                            if (data[pos] != 'A') {
                                pos++;
                                continue;
                            }
                            int end = pos + ((data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF) + 6;
                            if (end > data.length) {
                                break;
                            }
                            byte[] frame = Arrays.copyOfRange(data, pos, end);
                            new Thread(() -> {
                                byte[] reply = answer(frame);
                                if (reply != null) {
                                    replies.add(reply);
                                }
                            }).start();
                            pos = end;
                        }
                        pending.reset();
                        pending.write(data, pos, data.length - pos);
                    }
                    byte[] reply = replies.poll(10, TimeUnit.MILLISECONDS);
                    if (reply != null) {
                        out.write(reply);
                        out.flush();
                    }
                }
            } catch (IOException | InterruptedException e) {
                // link closed
            }
        }, "AnfuReader " + address);
        link.setDaemon(true);
        link.start();
    }

    private String waitForCard(int timeoutSec) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutSec * 1000L;
        String kind;
        synchronized (lock) {
            cancelled = false;
            waiting = true;
            while (presented == null && !cancelled && System.currentTimeMillis() < end) {
                lock.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            waiting = false;
            if (cancelled) {
                return null;
            }
            if (presented == null) {
                return "07";
            }
            kind = presented.equals("mag") ? "01" : presented.equals("ic") ? "02" : "03";
            waits++;
        }
        String ksn = card.getProperty("ksn");
        ksn = ksn.substring(0, 15) + String.format("%05X", Integer.parseInt(ksn.substring(15), 16) + waits);
        return "00" + tlv("01", kind) + tlv("02", ksn);
    }

    private String magnetic() {
        if (!"mag".equals(presented)) {
            return "06";
        }
        String pan = card.getProperty("5A");
        String track2 = card.getProperty("57");
        int sep = track2.indexOf('D');
        return "00" + tlv("01", "00") + tlv("05", pan.length() % 2 == 0 ? pan : pan + "F")
                + tlv("06", card.getProperty("5F24").substring(0, 4)) + tlv("08", "0" + track2.substring(sep + 5, sep + 8))
                + tlv("0A", track2.length() % 2 == 0 ? track2 : track2 + "F");
    }

    private String emv(String kind, Map<String, String> terminal) throws GeneralSecurityException {
        if (!kind.equals(presented)) {
            return "06";
        }
        Map<String, String> tags = new HashMap<>();
        for (String name : card.stringPropertyNames()) {
            if (name.matches("[0-9A-F]+")) {
                tags.put(name, card.getProperty(name));
            }
        }
        for (String name : new String[] {"9A", "9F21", "9F02", "9F03", "9C"}) {
            tags.put(name, terminal.get(name));
        }
        synchronized (lock) {
            atc++;
            tags.put("9F36", String.format("%04X", atc));
            tags.put("9F41", String.format("%08d", atc));
        }
        byte[] unpredictable = new byte[4];
        random.nextBytes(unpredictable);
        tags.put("9F37", AppLog.bytesToHex(unpredictable));
        StringBuilder data = new StringBuilder();
        for (String name : new String[] {"9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36"}) {
            data.append(tags.get(name));
        }
        data.append("80");
        while (data.length() % 16 != 0) {
            data.append("00");
        }
        byte[] mac = des("CBC", card.getProperty("acKey"), AppLog.hexToBytes(data.toString()));
        tags.put("9F26", AppLog.bytesToHex(Arrays.copyOfRange(mac, mac.length - 8, mac.length)));
        StringBuilder out = new StringBuilder();
        String list = terminal.get("DF35");
        for (int i = 0; i < list.length(); ) {
            int len = (Integer.parseInt(list.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            String name = list.substring(i, i + len);
            if (tags.get(name) != null) {
                out.append(tlv(name, tags.get(name)));
            }
            i += len;
        }
        return "00" + tlv("01", out.toString());
    }

    private String pinBlock(String panDigits) throws GeneralSecurityException {
        String pin = card.getProperty("pin");
        byte[] block = AppLog.hexToBytes(("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        byte[] pan = AppLog.hexToBytes("0000" + panDigits);
        for (int i = 0; i < 8; i++) {
            block[i] ^= pan[i];
        }
        return "00" + tlv("01", AppLog.bytesToHex(des("ECB", card.getProperty("pinKey"), block)));
    }

    private String cancel() {
        synchronized (lock) {
            cancelled = true;
            lock.notifyAll();
        }
        return "00";
    }

    /** Record 1 is the stored signature, read in 128-byte pieces from location 0 on. */
    private String eSignature(int record, int location) {
        String sign = card.getProperty("esign");
        int from = location * 256;
        if (record != 1 || from >= sign.length()) {
            return "01";
        }
        return "00" + tlv("01", String.format("%04X", sign.length() / 2)) + tlv("02", sign.substring(from, Math.min(from + 256, sign.length())));
    }

    private static String tlv(String tag, String value) {
        return BlueManager.buildLengthTlv(tag, value);
    }

    /** Triple DES (2-key, 16-byte hex key) with no padding; CBC from a zero IV. */
    private static byte[] des(String mode, String keyHex, byte[] data) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(AppLog.hexToBytes(keyHex), 24);
        System.arraycopy(key, 0, key, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/" + mode + "/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(key, "DESede");
        if (mode.equals("CBC")) {
            cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(new byte[8]));
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, spec);
        }
        return cipher.doFinal(data);
    }
}
