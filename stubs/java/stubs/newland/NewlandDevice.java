package stubs.newland;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.reader.ReaderCrypto;

import static stubs.reader.ReaderCrypto.hex;

/**
 * Stand-in for the Newland card terminal at the other end of the link (printer, LCD, PIN pad and key store,
 * EMV CA keys, RF card reader, security module). Listens on 127.0.0.1; for each request frame
 * (STX, 2-byte BCD length, command code, '/', serial, body, ETX, LRC over length..ETX) it answers with the same
 * code, serial + 1 and a body of 2 ASCII status digits and the content it computes from the request and its
 * state. Status 00 = done, 01 = refused, 07 = gave up waiting (no card), 08 = progress (a PIN digit typed).
 * Keys are 3DES; MACs are X9.9 (DES CBC); PIN blocks ISO 9564 format 0; result and status codes other than
 * "00" are this stand-in's choice. A frame with a wrong LRC is dropped.
 */
public class NewlandDevice implements Closeable {

	private static final Charset GBK = Charset.forName("GBK");
	private static final String OK = "00", REFUSED = "01", TIMEOUT = "07", PROGRESS = "08";

	// printer
	public final List<String> printed = new CopyOnWriteArrayList<String>();
	public volatile int paperLines = 100;
	public volatile String font = "CWN";
	public volatile int wordStock = '1';
	// screen
	public final int width = 128, height = 64;
	public volatile int flushMode;
	public final List<int[]> rectangles = new CopyOnWriteArrayList<int[]>();
	public final List<String> menu = new CopyOnWriteArrayList<String>();
	// keys: main keys, PIN work keys, RSA keys {length, modulus, exponent} / {modulus, private exponent}, DUKPT
	public final Map<Integer, byte[]> mainKeys = new ConcurrentHashMap<Integer, byte[]>();
	public final Map<Integer, byte[]> pinKeys = new ConcurrentHashMap<Integer, byte[]>();
	public final Map<Integer, byte[][]> publicKeys = new ConcurrentHashMap<Integer, byte[][]>();
	public final Map<Integer, BigInteger[]> privateKeys = new ConcurrentHashMap<Integer, BigInteger[]>();
	public volatile byte[] dukptKey;
	public final byte[] ksn = new byte[10];
	/** the PIN the cardholder types when the request brings none */
	public volatile String typedPin = "1234";
	// EMV: "mode/RID/index" -> CA key TLV; terminal data TLV (9F1A country, 5F2A currency, 9F35 terminal type)
	public final Map<String, byte[]> capks = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	public volatile byte[] terminalData = hex("9F1A020356" + "5F2A020356" + "9F350122");
	// RF card in the field (type code, serial, ATQA), or none
	private volatile int cardType = -1;
	private volatile byte[] cardSerial, cardAtqa;
	// link faults
	public volatile boolean silent, badLrc;
	public volatile byte[] lastRequest;

	private final ServerSocket server;
	private final SecureRandom random = new SecureRandom();
	private final List<byte[]> replies = new ArrayList<byte[]>();

	private NewlandDevice() throws IOException {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	}

	/** a device listening on 127.0.0.1 at getPort(), serving one link at a time */
	public static NewlandDevice start() throws IOException {
		final NewlandDevice device = new NewlandDevice();
		Thread t = new Thread(device::acceptLoop, "newland-device");
		t.setDaemon(true);
		t.start();
		return device;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void presentCard(int type, byte[] serial, byte[] atqa) {
		cardSerial = serial;
		cardAtqa = atqa;
		cardType = type;
	}

	public void removeCard() {
		cardType = -1;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
			} catch (IOException e) {
				// link gone: wait for the next one
			}
		}
	}

	private void serve(DataInputStream in, OutputStream out) throws IOException {
		for (int b; (b = in.read()) >= 0;) {
			if (b != 0x02) {
				continue;
			}
			byte[] len = new byte[2];
			in.readFully(len);
			int n = bcd(len, 0);
			byte[] frame = new byte[n + 3];
			System.arraycopy(len, 0, frame, 0, 2);
			in.readFully(frame, 2, n + 1);
			int lrc = in.read();
			if (frame[n + 2] != 0x03 || lrc(frame) != lrc) {
				continue;
			}
			lastRequest = concat(new byte[] { 0x02 }, frame, new byte[] { (byte) lrc });
			replies.clear();
			try {
				replies.add(handle((frame[2] & 0xFF) << 8 | frame[3] & 0xFF, new Body(Arrays.copyOfRange(frame, 6, n + 2))));
			} catch (GeneralSecurityException | RuntimeException e) {
				replies.add(answer(REFUSED));
			}
			if (silent) {
				continue;
			}
			for (int i = 0; i < replies.size(); i++) {
				byte[] body = replies.get(i);
				byte[] reply = concat(bcd(body.length + 4), new byte[] { frame[2], frame[3], 0x2F, (byte) (frame[5] + 1) }, body, new byte[] { 0x03 });
				int sum = lrc(reply) ^ (badLrc && i == replies.size() - 1 ? 0xFF : 0);
				out.write(concat(new byte[] { 0x02 }, reply, new byte[] { (byte) sum }));
			}
			out.flush();
		}
	}

	private byte[] handle(int code, Body in) throws GeneralSecurityException {
		switch (code) {
		case 0x1B53: // word stock 'D' + '1'/'2', or font: 'C'/'A', 'W'/'H', 'N'/'D'
			int first = in.u8();
			if (first == 'D') {
				wordStock = in.u8();
			} else {
				font = "" + (char) first + (char) in.u8() + (char) in.u8();
			}
			return answer(OK);
		case 0x1B46: // paper feed by line or by dot steps (24 a line)
			int type = in.u8(), distance = in.u8();
			paperLines = Math.max(0, paperLines - (type == 'L' ? distance : (distance + 23) / 24));
			return answer(OK);
		case 0x1B47: // printer status: 04 = out of paper
			return in.u8() != 0x53 ? answer(REFUSED) : answer(OK, new byte[] { (byte) (paperLines > 0 ? 0 : 4) });
		case 0x1B50:
			return print(in);
		case 0xA103:
			flushMode = in.u8();
			return answer(OK);
		case 0xA106:
			return answer(OK, short2(width), short2(height), new byte[] { 0 });
		case 0xA109: // rectangle x, y, w, h, mode, colour: inside the screen
			int[] r = { in.u16(), in.u16(), in.u16(), in.u16(), in.u8(), in.u16() };
			if (r[0] + r[2] > width || r[1] + r[3] > height) {
				return answer(REFUSED);
			}
			rectangles.add(r);
			return answer(OK);
		case 0xA110:
			return loadMenu(in);
		case 0x1A02:
			return loadMainKey(in);
		case 0x1A18: // RSA public key: type, index, length, modulus, exponent, (main key index, MAC)
			in.u8();
			int pkIndex = in.u8();
			byte[] pkLength = in.take(2), modulus = in.var();
			if (modulus.length != ((pkLength[0] & 0xFF) << 8 | pkLength[1] & 0xFF)) {
				return answer(OK, ascii("41"));
			}
			publicKeys.put(pkIndex, new byte[][] { pkLength, modulus, in.var() });
			return answer(OK, ascii("00"));
		case 0x1A1D: // read a public key back
			in.u8();
			int index = in.u8();
			byte[][] pk = publicKeys.get(index);
			return pk == null ? answer(REFUSED) : answer(OK, new byte[] { (byte) index }, pk[0], var(pk[1]), var(pk[2]));
		case 0x1A1C:
			return loadPrivateKey(in);
		case 0x1A1B:
			return loadPinKey(in);
		case 0x1A1E:
			return loadDukpt(in);
		case 0x1A16: // PIN entry: index, key type, account type, account (20), key, max length, padding (10), PIN
			int[] h = { in.u8(), in.u8(), in.u8() };
			byte[] account = in.take(20), wk = in.var();
			int maxLength = in.u8();
			in.take(10);
			return pinBlock(h, account, wk, in.var(), maxLength, true);
		case 0x1A19: // PIN encryption: index, key type, account type, account, key, PIN
			int[] e = { in.u8(), in.u8(), in.u8() };
			return pinBlock(e, in.var(), in.var(), in.var(), 14, false);
		case 0x1C01:
			return capk(in.u8(), in.var(), in.u8());
		case 0x1C09: // EMV data: 1 = RID and index of the CA keys of the mode, 2 = terminal data
			int dataType = in.u8(), mode = in.u8();
			if (dataType == 2) {
				return answer(OK, var(terminalData));
			}
			ByteArrayOutputStream list = new ByteArrayOutputStream();
			for (String k : capks.keySet()) {
				String[] p = k.split("/");
				if (p[0].equals(String.valueOf(mode))) {
					byte[] tlv = hex("9F06" + String.format("%02X", p[1].length() / 2) + p[1] + "9F2201" + String.format("%02X", Integer.parseInt(p[2])));
					list.write(tlv, 0, tlv.length);
				}
			}
			return answer(OK, var(list.toByteArray()));
		case 0xE210: // search card of a type, within a timeout
			int wanted = in.u8();
			return cardType != wanted ? answer(TIMEOUT) : answer(OK, new byte[] { (byte) cardType }, var(cardSerial), cardAtqa);
		case 0xE213:
			return cardType < 0 ? answer(REFUSED) : answer(OK, new byte[] { (byte) cardType }, var(cardSerial));
		case 0xF104:
			return authenticate(in);
		case 0xF105: // random, under the public key if one is loaded; check value under the main key
			in.u8();
			int pubIndex = in.u8(), randomLength = in.u8();
			byte[] main = mainKeys.get(in.u8()), rnd = new byte[randomLength];
			if (main == null) {
				return answer(OK, ascii("45"));
			}
			random.nextBytes(rnd);
			byte[] data = publicKeys.containsKey(pubIndex) ? rsa(publicKey(pubIndex), rnd) : rnd;
			return answer(OK, ascii("00"), var(data), Arrays.copyOf(tdes(main, rnd, true, null), 8));
		default:
			return answer(REFUSED);
		}
	}

	/** print type, algorithm (FF none, 00 X9.9), key index, working key, MAC, data (GBK), [mark] */
	private byte[] print(Body in) throws GeneralSecurityException {
		in.u8();
		int algorithm = in.u8(), keyIndex = in.u8();
		byte[] wk = in.var(), mac = in.take(8), data = in.var();
		String result = "00";
		if (algorithm == 0) {
			byte[] key = workKey(pinKeys, keyIndex, wk);
			result = key == null ? "43" : Arrays.equals(mac, x99(key, data)) ? "00" : "35";
		}
		if (result.equals("00") && paperLines == 0) {
			result = "02";
		}
		if (result.equals("00")) {
			String text = new String(data, GBK);
			printed.add(text);
			paperLines = Math.max(0, paperLines - text.split("\n", -1).length);
		}
		return answer(OK, ascii(result));
	}

	/** timeout, count, menus (level BCD 2, has child, name length BCD 2, GBK name, eCode 5); [MAC index, random, MAC] */
	private byte[] loadMenu(Body in) throws GeneralSecurityException {
		in.u8();
		int count = in.u8();
		byte[] payload = in.var();
		if (in.more()) { // MAC over the menus under the main key diversified by the random
			byte[] main = mainKeys.get(in.u8()), rnd = in.var(), mac = in.var();
			if (main == null || !Arrays.equals(mac, x99(tdes(main, rnd, true, null), payload))) {
				return answer(OK, new byte[] { (byte) 0xFE });
			}
		}
		List<String> entries = new ArrayList<String>();
		Body p = new Body(payload);
		while (p.more()) {
			String level = String.format("%04X", p.u16());
			boolean child = p.u8() == 1;
			String name = new String(p.take(bcd(p.take(2), 0)), GBK);
			entries.add(level + (child ? " + " : " - ") + name + " " + new String(p.take(5), StandardCharsets.US_ASCII));
		}
		if (entries.size() != count) {
			return answer(OK, new byte[] { (byte) 0xFF });
		}
		menu.clear();
		menu.addAll(entries);
		return answer(OK, new byte[] { 0 });
	}

	/** usage (11..17: key under the transport key), index, key, transport key index, check value, CBC IV */
	private byte[] loadMainKey(Body in) throws GeneralSecurityException {
		int usage = in.u8(), index = in.u8();
		byte[] key = in.var();
		byte[] transport = mainKeys.get(in.u8()), check = in.var(), iv = in.var();
		if (usage >= 0x11) {
			if (transport == null) {
				return answer(OK, ascii("41"), ascii("000000"));
			}
			key = tdes(transport, key, false, iv.length > 0 ? iv : null);
		}
		String kcv = kcv(key);
		if (check.length > 0 && !new String(check, StandardCharsets.US_ASCII).toUpperCase().startsWith(kcv)) {
			return answer(OK, ascii("02"), ascii(kcv));
		}
		mainKeys.put(index, key);
		return answer(OK, ascii("00"), ascii(kcv));
	}

	/** type, index (at which it is kept), public key index, length, d, p, q, dp, dq, coefficient, ... */
	private byte[] loadPrivateKey(Body in) {
		in.u8();
		int index = in.u8();
		in.u8();
		byte[] length = in.take(2);
		BigInteger d = new BigInteger(1, in.var()), n = new BigInteger(1, in.var()).multiply(new BigInteger(1, in.var()));
		if ((n.bitLength() + 7) / 8 != ((length[0] & 0xFF) << 8 | length[1] & 0xFF)) {
			return answer(OK, ascii("41"));
		}
		privateKeys.put(index, new BigInteger[] { n, d });
		return answer(OK, ascii("00"));
	}

	/** key type, algorithm, main key index, key under it, random, flow id, elements, timeout: signed by a MAC */
	private byte[] loadPinKey(Body in) throws GeneralSecurityException {
		in.u8();
		in.u8();
		int index = in.u8();
		byte[] key = in.var(), signed = concat(in.take(8), in.take(12), in.take(8));
		byte[] main = mainKeys.get(index);
		if (main == null) {
			return answer(OK, ascii("41"));
		}
		byte[] clear = tdes(main, key, false, null);
		pinKeys.put(index, clear);
		return answer(OK, ascii("00"), var(x99(clear, signed)));
	}

	/** type (01: work index, key id, key index first), BCD length, key (16) [+ KSN (10)] */
	private byte[] loadDukpt(Body in) throws GeneralSecurityException {
		int offset = in.u8() == 1 ? 3 : 0;
		byte[] data = in.var();
		byte[] key = Arrays.copyOfRange(data, offset + 2, offset + 2 + bcd(data, offset));
		if (key.length < 16) {
			return answer(OK, ascii("41"));
		}
		dukptKey = Arrays.copyOf(key, 16);
		System.arraycopy(Arrays.copyOfRange(key, 16, 26), 0, ksn, 0, 10);
		return answer(OK, ascii("00"), var(ReaderCrypto.checkValue(dukptKey)));
	}

	/** head = key index, key type (0 MK/SK, 1 DUKPT), account type (0 = account digits) */
	private byte[] pinBlock(int[] head, byte[] account, byte[] wk, byte[] pin, int maxLength, boolean keypad) throws GeneralSecurityException {
		String digits = pin.length > 0 ? new String(pin, StandardCharsets.US_ASCII) : typedPin;
		if (keypad && pin.length == 0) {
			for (int i = 1; i <= digits.length(); i++) {
				replies.add(answer(PROGRESS, ascii("****************".substring(0, i))));
			}
		}
		byte[] key = head[1] == 1 ? dukptKey : workKey(pinKeys, head[0], wk);
		if (key == null || digits.length() > maxLength) {
			return answer(REFUSED);
		}
		String pan = head[2] == 0 ? new String(account, StandardCharsets.US_ASCII).replace("F", "") : "";
		pan = ("000000000000" + (pan.length() > 1 ? pan.substring(0, pan.length() - 1) : ""));
		byte[] block = hex("0" + Integer.toHexString(digits.length()) + digits + "FFFFFFFFFFFFFF".substring(digits.length()));
		byte[] panField = hex("0000" + pan.substring(pan.length() - 12));
		for (int i = 0; i < 8; i++) {
			block[i] ^= panField[i];
		}
		if (head[1] == 1) {
			for (int i = 9; i >= 0 && ++ksn[i] == 0; i--) {
				// carry
			}
		}
		return answer(OK, new byte[] { 0 }, tdes(key, block, true, null), head[1] == 1 ? ksn.clone() : new byte[10]);
	}

	/** op 1 clear RID, 2 add, 3 delete, 4 all (each after its BCD length), 5 one; payload = CA key TLV */
	private byte[] capk(int op, byte[] payload, int mode) {
		Map<String, byte[]> tags = new LinkedHashMap<String, byte[]>();
		for (Body p = new Body(payload); p.more();) {
			String tag = String.format("%04X", p.u16());
			int n = p.u8();
			tags.put(tag, p.take(n == 0x81 ? p.u8() : n));
		}
		String rid = tags.containsKey("9F06") ? hex(tags.get("9F06")) : "";
		String key = mode + "/" + rid + "/" + (tags.containsKey("9F22") ? tags.get("9F22")[0] & 0xFF : 0);
		switch (op) {
		case 1:
			capks.keySet().removeIf(k -> k.startsWith(mode + "/" + rid + "/"));
			return answer(OK);
		case 2:
			if (rid.isEmpty() || !tags.containsKey("DF02")) {
				return answer(REFUSED);
			}
			capks.put(key, payload);
			return answer(OK);
		case 3:
			return answer(capks.remove(key) != null ? OK : REFUSED);
		case 4:
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (Map.Entry<String, byte[]> k : capks.entrySet()) {
				if (k.getKey().startsWith(mode + "/")) {
					byte[] one = var(k.getValue());
					all.write(one, 0, one.length);
				}
			}
			return answer(OK, var(all.toByteArray()));
		default:
			byte[] one = capks.get(key);
			return one == null ? answer(REFUSED) : answer(OK, var(one));
		}
	}

	/** type (1 make, 2 check), mode (1 3DES, 2 public key, 3 private key), length, key index, key, data, random */
	private byte[] authenticate(Body in) throws GeneralSecurityException {
		int type = in.u8(), mode = in.u8(), length = in.u8(), index = in.u8();
		byte[] wk = in.var(), data = in.var(), rnd = in.var();
		byte[] result;
		boolean checked;
		if (mode == 1) { // make: data and random under the key; check: data is the random under the key
			byte[] key = workKey(mainKeys, index, wk);
			if (key == null) {
				return answer(OK, ascii("45"));
			}
			result = tdes(key, concat(type == 1 ? data : new byte[0], rnd), true, null);
			checked = data.length > 0 && Arrays.equals(data, Arrays.copyOf(result, data.length));
		} else { // make: data through the key; check: data through the key gives the random
			BigInteger[] k = mode == 2 ? (publicKeys.containsKey(index) ? publicKey(index) : null) : privateKeys.get(index);
			if (k == null) {
				return answer(OK, ascii("45"));
			}
			result = rsa(k, data);
			checked = new BigInteger(1, result).equals(new BigInteger(1, rnd));
		}
		if (type != 1) {
			return answer(OK, ascii(checked ? "00" : "41"));
		}
		return answer(OK, ascii("00"), var(length > 0 ? Arrays.copyOf(result, length) : result));
	}

	private byte[] workKey(Map<Integer, byte[]> stored, int index, byte[] wk) throws GeneralSecurityException {
		byte[] main = mainKeys.get(index);
		return wk.length == 0 ? stored.get(index) : main == null ? null : tdes(main, wk, false, null);
	}

	private BigInteger[] publicKey(int index) {
		byte[][] k = publicKeys.get(index);
		return new BigInteger[] { new BigInteger(1, k[1]), new BigInteger(1, k[2]) };
	}

	/** data^k[1] mod k[0], as long as the modulus */
	private static byte[] rsa(BigInteger[] k, byte[] data) {
		byte[] v = new BigInteger(1, data).modPow(k[1], k[0]).toByteArray();
		int n = (k[0].bitLength() + 7) / 8;
		byte[] out = new byte[n];
		System.arraycopy(v, Math.max(0, v.length - n), out, Math.max(0, n - v.length), Math.min(n, v.length));
		return out;
	}

	/** 3DES (ECB, or CBC with an IV) of data padded with zeros to 8 bytes; an 8- or 16-byte key is extended */
	public static byte[] tdes(byte[] key, byte[] data, boolean encrypt, byte[] iv) throws GeneralSecurityException {
		byte[] k24 = key.length == 8 ? concat(key, key, key) : key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
		Cipher c = Cipher.getInstance(iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding");
		int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		if (iv == null) {
			c.init(mode, new SecretKeySpec(k24, "DESede"));
		} else {
			c.init(mode, new SecretKeySpec(k24, "DESede"), new IvParameterSpec(iv));
		}
		return c.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
	}

	/** X9.9 MAC: DES CBC under the key's first 8 bytes over data padded with zeros, the last block */
	public static byte[] x99(byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("DES/CBC/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"), new IvParameterSpec(new byte[8]));
		byte[] out = c.doFinal(Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8)));
		return Arrays.copyOfRange(out, out.length - 8, out.length);
	}

	/** key check value: the first 3 bytes of zeros under the key, in hex */
	public static String kcv(byte[] key) throws GeneralSecurityException {
		return hex(Arrays.copyOf(tdes(key, new byte[8], true, null), 3));
	}

	private static byte[] answer(String status, byte[]... parts) {
		return concat(ascii(status), concat(parts));
	}

	private static byte[] var(byte[] b) {
		return concat(bcd(b.length), b);
	}

	private static byte[] bcd(int n) {
		return new byte[] { (byte) (n / 1000 << 4 | n / 100 % 10), (byte) (n / 10 % 10 << 4 | n % 10) };
	}

	private static int bcd(byte[] b, int at) {
		return Integer.parseInt(String.format("%02X%02X", b[at], b[at + 1]));
	}

	private static int lrc(byte[] b) {
		int x = 0;
		for (byte v : b) {
			x ^= v;
		}
		return x & 0xFF;
	}

	private static byte[] short2(int v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	/** a request body read field by field */
	private static final class Body {
		private final byte[] b;
		private int p;

		Body(byte[] b) {
			this.b = b;
		}

		boolean more() {
			return p < b.length;
		}

		int u8() {
			return b[p++] & 0xFF;
		}

		int u16() {
			return u8() << 8 | u8();
		}

		byte[] take(int n) {
			p += n;
			return Arrays.copyOfRange(b, p - n, p);
		}

		byte[] var() {
			return take(bcd(take(2), 0));
		}
	}
}
