/*
 * These tests drive device commands end to end. Each test starts a device on a local socket and
 * opens a SocketFrameChannel to its port. Requests go through the send helper, and the tests check
 * both the parsed response and the state the device recorded, such as printed lines, menu entries,
 * rectangles and the last raw request. Tests that need keys first run loadKeys, so main key 1 and
 * work key 1 exist on the device; expected MACs, PIN blocks and check values are then computed
 * locally with tdes and x99 on the same keys. The last tests cover the channel itself: framing,
 * serials, failing statuses and timeouts.
 */
package com.newland;

import com.newland.device.module.lcd.LcdInfo;
import com.newland.device.module.lcd.LcdRectangleCommand;
import com.newland.device.module.lcd.MacMenuDownloadCommand;
import com.newland.device.module.printer.data.PrintDataCommand;
import com.newland.emv.request.CapkRequest;
import com.newland.me.emv.capk.CapkCommand;
import com.newland.me.emv.capk.EmvDataCommand;
import com.newland.me.lcd.FlushRequest;
import com.newland.me.lcd.MacMenuPackage;
import com.newland.me.lcd.MenuPackage;
import com.newland.me.pin.PinEntryRequest;
import com.newland.me.printer.PrinterStatusCommand;
import com.newland.me.printer.WordStockCommand;
import com.newland.me.printer.mac.MacPrintRequest;
import com.newland.me.rfcard.ReadRFCardInfo;
import com.newland.me.rfcard.SearchRFCard;
import com.newland.me.security.DataAuthentication;
import com.newland.mpos.payswiff.me.keyload.DukptKeyLoad;
import com.newland.mpos.payswiff.me.keyload.LoadPriKRequest;
import com.newland.mpos.payswiff.me.keyload.PinEncryptRequest;
import com.newland.mpos.payswiff.me.keyload.PinKeyLoad;
import com.newland.mpos.payswiff.me.keyload.PublicKeyLoad;
import com.newland.mpos.payswiff.me.printer.FontSettingCommand;
import com.newland.mpos.payswiff.me.printer.PaperFeedCommand;
import com.newland.mpos.payswiff.me.printer.PrinterStatusQuery;
import com.newland.mpos.payswiff.me.security.AuthenticationCommand;
import com.newland.mpos.payswiff.me.security.PublicKeyAuthCommand;
import com.newland.mpos.payswiff.mtype.DeviceInvokeException;
import com.newland.mpos.payswiff.mtype.ProcessTimeoutException;
import com.newland.mpos.payswiff.mtype.module.common.pin.DukptKeyType;
import com.newland.mpos.payswiff.mtype.module.common.pin.LoadDukptResultCode;
import com.newland.mpos.payswiff.mtype.module.common.pin.LoadPriKResultCode;
import com.newland.mpos.payswiff.mtype.module.common.pin.LoadPriKType;
import com.newland.mpos.payswiff.mtype.module.common.pin.PinManageType;
import com.newland.mpos.payswiff.mtype.module.common.pin.PublicKey;
import com.newland.mpos.payswiff.mtype.module.common.pin.Timeout;
import com.newland.mpos.payswiff.mtype.util.ISOUtils;
import com.newland.mpos.payswiff.mtypex.model.ConnectionParams;
import com.newland.mpos.payswiff.mtypex.model.DeviceRequest;
import com.newland.mpos.payswiff.mtypex.model.DeviceResponse;
import com.newland.mpos.payswiff.mtypex.model.ResponseState;
import com.newland.mpos.payswiff.mtypex.transport.SocketFrameChannel;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.FilledType;
import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtype.module.common.lcd.ScreenType;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult.ResultCode;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtypex.protocol.Packer;
import com.newland.pin.keyload.KekLoadRequest;
import com.newland.pin.keyload.PublicKeyLoadRequest;
import com.newland.rfcard.RFCardInfo;
import com.newland.security.AuthCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import stubs.newland.NewlandDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static stubs.newland.NewlandDevice.tdes;
import static stubs.newland.NewlandDevice.x99;
import static stubs.reader.ReaderCrypto.hex;

/**
 * The Newland device jobs (J21-J27): commands through BaseFrameChannel (over a socket) to the device stand-in.
 */
public class NewlandJobsTest {

	/**
	 * Both keys are known to the test as well as to the device, so every expected cryptogram below
	 * can be recomputed locally rather than hard-coded.
	 */
	private static final byte[] MAIN_KEY = hex("0123456789ABCDEFFEDCBA9876543210");
	private static final byte[] WORK_KEY = hex("11111111111111112222222222222222");

	/**
	 * A fresh device and channel are created for each test, so state such as printed lines or
	 * loaded keys never carries over from one test to another.
	 */
	private NewlandDevice device;
	private SocketFrameChannel channel;

	@Before
	public void open() throws Exception {
		// The device must be started first, because the channel needs the port it listens on.
		device = NewlandDevice.start();
		channel = new SocketFrameChannel(new ConnectionParams("127.0.0.1", device.getPort()));
	}

	@After
	public void close() throws Exception {
		// Closing happens in the reverse order of opening.
		channel.close();
		device.close();
	}

	/**
	 * The caller's declared type picks the response class through the unchecked cast, so asking
	 * for the wrong type fails with a ClassCastException at the assignment, not here.
	 */
	@SuppressWarnings("unchecked")
	private <T> T send(DeviceRequest request) throws Exception {
		DeviceResponse response = channel.send(request, 3000);
		// The response's throwable is used as the assertion message, so a failed request reports
		// its cause; a response that is not successful stops the test here.
		assertTrue(String.valueOf(response.getThrowable()), response.isSuccess());
		return (T) response;
	}

	/** main key 1 in clear, then the work key 1 under it */
	private void loadKeys() throws Exception {
		// Main key 1 is loaded in clear together with its expected check value, and the device
		// must answer "00" and echo that check value.
		KekLoadRequest.KekLoadResponse kek = send(new KekLoadRequest(KekUsingType.TYPE_01, 1, MAIN_KEY, "08D7B4".getBytes(), 0));
		assertEquals("00", kek.getAnswerCode());
		assertEquals("08D7B4", new String(kek.getCheckValue()));
		// These 28 bytes are split 8, 12 and 8 (ranges 0..8, 8..20 and 20..28) into the three data
		// fields of PinKeyLoad. The device's signature must equal x99 over all 28 bytes under the
		// clear work key, which shows it decrypted the work key correctly under main key 1.
		byte[] signed = hex("0102030405060708" + "313233343536373839303132" + "A1A2A3A4A5A6A7A8");
		// The work key travels encrypted under the main key (tdes with encrypt set to true).
		PinKeyLoad.PinKeyResponse pinKey = send(new PinKeyLoad(PinManageType.MKSK, (byte) 0xFF, 1, tdes(MAIN_KEY, WORK_KEY, true, null),
				Arrays.copyOf(signed, 8), Arrays.copyOfRange(signed, 8, 20), Arrays.copyOfRange(signed, 20, 28), new Timeout(30)));
		assertEquals(0, pinKey.getAnswerCode());
		assertArrayEquals(x99(WORK_KEY, signed), pinKey.getSignature());
	}

	@Test
	public void printer() throws Exception {
		send(new WordStockCommand(WordStockType.STOCK_2));
		send(new FontSettingCommand(LiteralType.WESTERN, FontSettingScope.HEIGHT, FontType.DOUBLE));
		// The char cast turns the + into string concatenation, so the expected text is the stored
		// word stock character followed by the stored font string.
		assertEquals("2AHD", (char) device.wordStock + device.font);
		device.paperLines = 3;
		send(new PaperFeedCommand(ThrowType.BY_LINE, 2));
		// The keys are loaded only now because the print MAC below is checked against work key 1.
		loadKeys();

		byte[] text = "Total 150.00".getBytes();
		// The MAC is computed over exactly the bytes that will be printed, so the device accepts
		// the job.
		PrintContext mac = new PrintContext(PrintMacCheckType.MAC_X99, x99(WORK_KEY, text), new WorkingKey(1));
		PrintDataCommand.PrintDataResponse printed = send(new PrintDataCommand(PrintDataCommand.FLAG_ONE, mac, text, PrintDataCommand.CMD_TAG_M));
		assertEquals(PrinterResult.SUCCESS, printed.getPrintResult());
		// The device keeps one entry per accepted print job.
		assertEquals(Arrays.asList("Total 150.00"), device.printed);
		assertEquals(PrinterStatus.STATUS_04, ((PrinterStatusCommand.PrinterStatusResponse) send(new PrinterStatusCommand())).getPrinterStatus());

		// A MAC of eight zero bytes does not match the text, so the device must refuse to print
		// it.
		PrintContext wrongMac = new PrintContext(PrintMacCheckType.MAC_X99, new byte[8], new WorkingKey(1));
		MacPrintRequest.PrintResponse refused = send(new MacPrintRequest(MacPrintRequest.TYPE_ONE, wrongMac, text));
		assertEquals(PrinterResult.RESULT_35, refused.getPrintResult());
		// The refused job adds nothing, so the single earlier line is still the only one.
		assertEquals(1, device.printed.size());
	}

	@Test
	public void lcd() throws Exception {
		send(new FlushRequest(FlushType.MODE_1));
		assertEquals(1, device.flushMode);
		LcdInfo.LcdInfoResponse info = send(new LcdInfo());
		// Width, height and screen type are compared as one list, so a mismatch shows all three
		// values at once.
		assertEquals(Arrays.asList(128, 64, ScreenType.TYPE_0),
				Arrays.asList(info.toLcdClass().getWidth(), info.toLcdClass().getHeight(), info.toLcdClass().getScreenType()));
		send(new LcdRectangleCommand(new PicRectangle(new Point(10, 5), 20, 8, FilledType.FILLED, new Color(0xF800))));
		// The device stores each rectangle as an int array: x, y, width, height, the fill flag and
		// the colour.
		assertArrayEquals(new int[] { 10, 5, 20, 8, 1, 0xF800 }, device.rectangles.get(0));

		// There are two top-level menus, and the first has two sub menus, which gives four menus
		// in all.
		MenuRoot root = new MenuRoot(new Menu("1", "Sale", new Menu("11", "Card"), new Menu("12", "QR")), new Menu("2", "Balance"));
		MenuPackage menu = new MenuPackage(root, 30, TimeUnit.SECONDS);
		assertEquals(LoadMenuResult.SUCCESS, ((MenuPackage.MenuPackageDef) send(menu)).getLoadResult());
		// The device records one line per menu in depth-first order, each starting with its level
		// code.
		assertEquals(Arrays.asList("1000 + Sale 00001", "1100 - Card 00011", "1200 - QR 00012", "2000 - Balance 00002"), device.menu);
		// The menu context holds one entry per menu, sub menus included, so it has 4 entries here.
		assertEquals(4, menu.getMenuContext().size());
		// A random and a MAC of eight zero bytes do not authenticate the menu, so loading is
		// refused.
		MacMenuPackage macMenu = new MacMenuPackage(root, 1, new byte[8], new byte[8], 30, TimeUnit.SECONDS);
		assertEquals(LoadMenuResult.RESULT_FE, ((MacMenuPackage.MacMenuPackageDef) send(macMenu)).getLoadResult());
	}

	@Test
	public void menuCommandsGiveEachMenuItsOwnLevelCode() throws Exception {
		loadKeys();
		MenuRoot root = new MenuRoot(new Menu("1", "Sale", new Menu("11", "Card"), new Menu("12", "QR")), new Menu("2", "Balance"));
		// The plain MenuPackage is packed only so that its bytes can be MACed.
		byte[] body = Packer.pack(new MenuPackage(root, 30, TimeUnit.SECONDS)), rnd = hex("0102030405060708");
		// The MAC key is rnd encrypted under the main key, and the MAC covers the packed body from
		// byte 4 to the end. Both menu commands below accept this same MAC.
		byte[] mac = x99(tdes(MAIN_KEY, rnd, true, null), Arrays.copyOfRange(body, 4, body.length));
		List<String> levels = Arrays.asList("1000 + Sale 00001", "1100 - Card 00011", "1200 - QR 00012", "2000 - Balance 00002");
		assertEquals(LoadMenuResult.SUCCESS, ((MacMenuPackage.MacMenuPackageDef) send(new MacMenuPackage(root, 1, rnd, mac, 30, TimeUnit.SECONDS))).getLoadResult());
		assertEquals(levels, device.menu);
		// The list is cleared so that the second command's entries replace the first command's
		// entries rather than being appended to them.
		device.menu.clear();
		MacMenuDownloadCommand command = new MacMenuDownloadCommand(root, 1, rnd, mac, 30, TimeUnit.SECONDS);
		assertEquals(LoadMenuResult.SUCCESS, ((MacMenuDownloadCommand.MacMenuDownloadResponse) send(command)).getLoadResult());
		assertEquals(levels, device.menu);

		// one digit a level: ten sub menus have no level code of their own
		Menu[] ten = new Menu[10];
		// The loop makes ten sibling menus with codes "1" to "10".
		for (int i = 0; i < ten.length; i++) {
			ten[i] = new Menu(String.valueOf(i + 1), "M" + i);
		}
		try {
			// The constructor itself throws, so nothing is sent, and the error code is -105.
			new MenuPackage(new MenuRoot(ten), 30, TimeUnit.SECONDS);
			fail("ten menus on one level");
		} catch (DeviceRTException expected) {
			assertEquals(-105, expected.getCode());
		}
	}

	@Test
	public void pinAndKeys() throws Exception {
		loadKeys();
		// The check value "000000" does not match the key, so the device answers "02".
		KekLoadRequest.KekLoadResponse badCheck = send(new KekLoadRequest(KekUsingType.TYPE_11, 2, tdes(MAIN_KEY, WORK_KEY, true, null), "000000".getBytes(), 1));
		assertEquals("02", badCheck.getAnswerCode());

		// the cardholder types 1234 on the keypad: one progress frame (status 08) a digit, then the block
		List<String> keypad = new ArrayList<String>();
		// This send overload takes a progress callback, and keypad::add collects each progress
		// update in order.
		DeviceResponse entry = channel.send(new PinEntryRequest(new WorkingKey(1), KeyManageType.MKSK, AccountInputType.USE_ACCOUNT,
				"6212345678901234", new byte[0], 6, new byte[0], new byte[0]), keypad::add, 3000);
		assertEquals(Arrays.asList("*", "**", "***", "****"), keypad);
		byte[] block = ((PinEntryRequest.PinEntryResponse) entry).getPinblock();
		// The block is decrypted under the clear work key to get the clear PIN block, which is
		// then compared as hex.
		assertEquals("041217BA9876FEDC", ISOUtils.hexString(tdes(WORK_KEY, block, false, null)));

		// The working key is passed with its value encrypted under the main key, and no account
		// number is given, so the expected clear block differs from the keypad case.
		PinEncryptRequest.PinBlockResponse encrypted = send(new PinEncryptRequest(new WorkingKey(1, tdes(MAIN_KEY, WORK_KEY, true, null)),
				PinManageType.MKSK, AccountInputType.UNUSE_ACCOUNT, "", "1234".getBytes()));
		assertEquals("041234FFFFFFFFFF", ISOUtils.hexString(tdes(WORK_KEY, encrypted.getPinblock(), false, null)));

		// The length field "0040" matches the 64-byte modulus.
		byte[] modulus = new byte[64];
		Arrays.fill(modulus, (byte) 0xC5);
		PublicKeyLoadRequest.PublicKeyLoadResponse loaded = send(new PublicKeyLoadRequest(LoadPKType.TYPE_02, 3, "0040", modulus, hex("010001"), new byte[0], new byte[0]));
		assertEquals(LoadPKResultCode.SUCCESS, loaded.getResultCode());
		// Reading back index 3 must return the same index, length, exponent and modulus that were
		// loaded.
		PublicKey key = ((PublicKeyLoad.PublicKeyResponse) send(new PublicKeyLoad(LoadPKType.TYPE_02, 3))).getPublicKey();
		assertEquals(Arrays.asList(3, "0040", "010001"), Arrays.asList(key.getIndex(), key.getLength(), ISOUtils.hexString(key.getExponent())));
		assertArrayEquals(modulus, key.getModulus());

		DukptKeyLoad.DukptLoadResponse dukpt = send(new DukptKeyLoad(DukptKeyType._02, WORK_KEY));
		assertEquals(LoadDukptResultCode.SUCCESS, dukpt.getAnswerCode());
		// The check value is the first 4 bytes of eight zero bytes encrypted under the loaded
		// DUKPT key.
		assertArrayEquals(Arrays.copyOf(tdes(WORK_KEY, new byte[8], true, null), 4), dukpt.getCheckValue());
	}

	@Test
	public void emvCaKeysAndData() throws Exception {
		byte[] rid = hex("A000000003");
		// Two CA keys with the same RID are added through two different command classes, with
		// indexes 0x92 and 0x94 and moduli of 176 and 248 bytes, so the list reads below cover
		// both.
		send(CapkCommand.addCapk(EmvWorkingMode.MODE_0, rid, new CAPublicKey(0x92, new byte[176], hex("03"), hex("251231"))));
		send(CapkRequest.addCapk(EmvWorkingMode.MODE_0, rid, new CAPublicKey(0x94, new byte[248], hex("03"), hex("261231"))));

		CAPublicKey one = ((CapkCommand.CapkResponse) send(CapkCommand.fetchOneCapk(EmvWorkingMode.MODE_0, rid, 0x94))).getCapPublicKey();
		assertEquals(Arrays.asList("A000000003", 0x94, 248, "03", "261231"), Arrays.asList(ISOUtils.hexString(one.getRid()), one.getIndex(),
				one.getModulus().length, ISOUtils.hexString(one.getExponent()), ISOUtils.hexString(one.getExpirationDate())));
		// Fetching all keys returns both keys, whichever class added them.
		assertEquals(2, ((CapkRequest.CapkResponse) send(CapkRequest.fetchAllCapk(EmvWorkingMode.MODE_0))).unpackCapkList().size());
		byte[] data = ((EmvDataCommand.EmvDataResponse) send(new EmvDataCommand(EmvDataType.TYPE_1, EmvWorkingMode.MODE_0))).getData();
		// The data holds one tagged RID-and-index pair per stored key, in the order the keys were
		// added.
		assertEquals("9F0605A0000000039F220192" + "9F0605A0000000039F220194", ISOUtils.hexString(data));

		// Deleting 0x92 leaves only 0x94, and clearing the RID then empties the list.
		send(CapkCommand.deleteCapk(EmvWorkingMode.MODE_0, rid, 0x92));
		assertEquals(1, ((CapkCommand.CapkResponse) send(CapkCommand.fetchAllCapk(EmvWorkingMode.MODE_0))).getCapPublicKeys().size());
		send(CapkCommand.clearCapk(EmvWorkingMode.MODE_0, rid));
		assertTrue(((CapkCommand.CapkResponse) send(CapkCommand.fetchAllCapk(EmvWorkingMode.MODE_0))).getCapPublicKeys().isEmpty());
	}

	@Test
	public void rfCard() throws Exception {
		// The device holds a type 0x0B card with this serial and ATQA, and both the search and the
		// info query must report them.
		device.presentCard(0x0B, hex("01020304050607"), hex("0044"));
		SearchRFCard.SearchRFCardResponse found = send(new SearchRFCard(RFCardType.TYPE_0B, 10));
		assertEquals(RFCardType.TYPE_0B, found.getRfCardType());
		assertEquals("01020304050607/0044", ISOUtils.hexString(found.getSerial()) + "/" + ISOUtils.hexString(found.getAtqa()));
		RFCardInfo.RFCardInfoResult info = send(new RFCardInfo());
		assertEquals(RFCardType.TYPE_0B, info.getRfCardType());
		assertArrayEquals(hex("01020304050607"), info.getCardSerialNo());
	}

	@Test
	public void authentication() throws Exception {
		loadKeys();
		byte[] rnd = hex("1122334455667788");
		// MAKE_DATA in ECB_TDES mode with main key 1 must return rnd encrypted under the main key,
		// and CHECK_DATA then accepts that result.
		byte[] made = ((DataAuthentication.DataAuthenticationResponse) send(new DataAuthentication(AuthenticationType.MAKE_DATA,
				AuthDataMode.ECB_TDES, 8, 1, new byte[0], new byte[0], rnd))).getResultData();
		assertArrayEquals(tdes(MAIN_KEY, rnd, true, null), made);
		AuthCommand.AuthResult checked = send(new AuthCommand(AuthenticationType.CHECK_DATA, AuthDataMode.ECB_TDES, 8, 1, new byte[0], made, rnd));
		assertEquals(ResultCode.SUCCESS, checked.getResultCode());

		// RSA: the private key (kept at 4) signs, the public key (0) checks
		Random r = new Random(7);
		// The seed 7 makes the primes the same on every run. Two 256-bit primes give a 512-bit
		// modulus, which is 64 bytes and matches the "0040" length.
		BigInteger p = BigInteger.probablePrime(256, r), q = BigInteger.probablePrime(256, r), e = BigInteger.valueOf(65537);
		// d is e inverted modulo (p-1)(q-1), so the signature made with d can be checked with e.
		BigInteger d = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
		// The private key goes to index 4 with its CRT parts: d mod (p-1), d mod (q-1) and q
		// inverted mod p.
		LoadPriKRequest.LoadPriKResponse prik = send(new LoadPriKRequest(LoadPriKType.TYPE_02, 4, 0, "0040", bytes(d), bytes(p), bytes(q),
				bytes(d.mod(p.subtract(BigInteger.ONE))), bytes(d.mod(q.subtract(BigInteger.ONE))), bytes(q.modInverse(p)), new byte[0], new byte[0]));
		assertEquals(LoadPriKResultCode.SUCCESS, prik.getResultCode());
		// The public half, n = p*q with exponent e, goes to index 0, which is the index the
		// CHECK_DATA below uses.
		send(new PublicKeyLoadRequest(LoadPKType.TYPE_02, 0, "0040", bytes(p.multiply(q)), bytes(e), new byte[0], new byte[0]));
		byte[] signature = ((AuthenticationCommand.AuthenticationResponse) send(new AuthenticationCommand(AuthenticationType.MAKE_DATA,
				AuthDataMode.PRIVATE_KEY, 0, 4, new byte[0], rnd, new byte[0]))).getResultData();
		AuthenticationCommand.AuthenticationResponse verified = send(new AuthenticationCommand(AuthenticationType.CHECK_DATA,
				AuthDataMode.PUBLIC_KEY, 0, 0, new byte[0], signature, rnd));
		assertEquals(ResultCode.SUCCESS, verified.getResultCode());

		// a random of the asked length, its check value under the main key
		PublicKeyAuthCommand.PublicKeyAuthResponse random = send(new PublicKeyAuthCommand((byte) 2, 9, 16, 1));
		assertEquals(16, random.getResultData().length);
		// The check value is the first 8 bytes of the 16-byte random encrypted under the main key.
		assertArrayEquals(Arrays.copyOf(tdes(MAIN_KEY, random.getResultData(), true, null), 8), random.getCheckValue());
	}

	/**
	 * BigInteger.toByteArray adds a leading zero byte when the top bit is set, to keep the sign,
	 * and this helper drops it. For example, 0x80 gives {0x00, 0x80}, which becomes {0x80}. A zero
	 * value gives {0}, which becomes an empty array.
	 */
	private static byte[] bytes(BigInteger v) {
		byte[] b = v.toByteArray();
		return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
	}

	@Test
	public void frameChannelSendsFramesAndMatchesAnswersBySerial() throws Exception {
		WordStockCommand.WordStockResponse first = send(new WordStockCommand(WordStockType.STOCK_1));
		assertEquals(ResponseState.SUCCESS, first.getState());
		// STX, length 0006, code 1B53, '/', serial 00, body 'D' '1', ETX, LRC
		assertEquals("0200061B532F00443103" + "17", ISOUtils.hexString(device.lastRequest));
		send(new PrinterStatusQuery());
		// By the layout above, byte 6 is the serial, so this second request carries serial 2.
		assertEquals(2, device.lastRequest[6]);
	}

	@Test
	public void deviceStatusesOtherThan00FailTheRequest() throws Exception {
		// No card was presented, so the search fails with a ProcessTimeoutException rather than
		// returning a response.
		DeviceResponse noCard = channel.send(new SearchRFCard(RFCardType.TYPE_0A, 5), 3000);
		assertEquals(ResponseState.FAILED, noCard.getState());
		assertTrue(noCard.getThrowable() instanceof ProcessTimeoutException);
		// The device answers this request with a status of "01", which the channel reports as a
		// DeviceInvokeException carrying that code.
		DeviceResponse refused = channel.send(new ReadRFCardInfo(), 3000);
		assertFalse(refused.isSuccess());
		assertEquals("01", ((DeviceInvokeException) refused.getThrowable()).getCode());
	}

	@Test
	public void answersThatNeverArriveWholeTimeOut() throws Exception {
		// While badLrc is set, every answer fails its LRC check, so send returns null only after
		// the full 400 ms wait.
		device.badLrc = true;
		long start = System.currentTimeMillis();
		assertNull(channel.send(new PrinterStatusQuery(), 400));
		assertTrue(System.currentTimeMillis() - start >= 400);
		device.badLrc = false;
		device.silent = true;
		// A device that does not answer at all also gives null after the timeout.
		assertNull(channel.send(new PrinterStatusQuery(), 400));
		device.silent = false;
		// Once both flags are cleared, the same channel completes a normal query, so the earlier
		// timeouts left it usable.
		assertEquals(PrinterStatus.NORMAL, ((PrinterStatusQuery.PrinterStatusResponse) send(new PrinterStatusQuery())).getPrinterStatus());
	}
}
