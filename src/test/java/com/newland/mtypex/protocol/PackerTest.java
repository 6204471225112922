/*
 * Checks Packer's packing and unpacking against request and response classes of the terminal
 * libraries. Packing writes fields in index order, pads or cuts fixed-width fields, and puts a
 * two-byte BCD length before variable ones. Data over a field's maximum is rejected with
 * DeviceRTException code -105. Unpacking reads in the same index order and turns codes back into
 * enum constants. Fields past the end of the input stay null, and an unknown code or a length that
 * overruns the data throws IllegalArgumentException.
 */
package com.newland.mtypex.protocol;

import com.newland.device.module.printer.data.PrintDataCommand;
import com.newland.me.printer.FontSettingCommand;
import com.newland.me.rfcard.SearchRFCard;
import com.newland.me.security.KeyAuthentication;
import com.newland.mpos.payswiff.me.keyload.LoadPKRequest;
import com.newland.mpos.payswiff.me.keyload.PinEncryptRequest;
import com.newland.mpos.payswiff.me.keyload.PinKeyLoad;
import com.newland.mpos.payswiff.me.keyload.PinRequest;
import com.newland.mpos.payswiff.me.printer.PrintMacCommand;
import com.newland.mpos.payswiff.mtype.module.common.pin.PinManageType;
import com.newland.mpos.payswiff.mtype.module.common.pin.Timeout;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.security.AuthenticationResult.ResultCode;

import org.junit.Test;

import static com.newland.mtype.util.ISOUtils.hex2byte;
import static com.newland.mtype.util.ISOUtils.hexString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The annotation engine's rules: field order, fixed and variable lengths, enum codes, short responses.
 */
public class PackerTest {

	/**
	 * In the first request the account follows the 3-byte head with length 0005 and bytes 31 to
	 * 35, then the key body AABB with 0002, then the last value with 0001. In the last request the
	 * 10-byte key body is cut to its final 8 bytes, the 2-byte value is padded to 12 with leading
	 * zero bytes, and a timeout of 300 seconds becomes 0x012C.
	 */
	@Test
	public void packsFieldsByIndexPaddingFixedOnesAndPrefixingVariableOnesWithTheirBcdLength() {
		// wkBody (index 4) is declared second
		assertEquals("030000" + "00053132333435" + "0002AABB" + "000131", hexString(Packer.pack(new PinEncryptRequest(
				new WorkingKey(3, hex2byte("AABB")), PinManageType.MKSK, AccountInputType.USE_ACCOUNT, "12345", hex2byte("31")))));
		// the account padded on the right with 'F', the pin padding on the right with 0; null and empty as length 0
		assertEquals("010000" + "313233" + "4646464646464646464646464646464646" + "0000" + "04" + "01020000000000000000" + "0000",
				hexString(Packer.pack(new PinRequest(new WorkingKey(1), PinManageType.MKSK, AccountInputType.USE_ACCOUNT, "123", null, 4,
						hex2byte("0102"), null))));
		// by default on the left, cut from the left; the timeout as 2-byte seconds
		assertEquals("00FF02" + "0001AA" + "0102030405060708" + "00000000000000000000BEEF" + "1122334455667788" + "012C",
				hexString(Packer.pack(new PinKeyLoad(PinManageType.MKSK, (byte) 0xFF, 2, hex2byte("AA"), hex2byte("AABB0102030405060708"),
						hex2byte("BEEF"), hex2byte("1122334455667788"), new Timeout(300)))));

		// MAC_NONE with no MAC data, shared by both print commands below.
		PrintContext none = new PrintContext(PrintMacCheckType.MAC_NONE, null, null);
		// Only the first 30 hex digits (15 bytes) are compared: the byte 'M' (0x4D) and two more
		// head bytes, a zero length, eight FF bytes, then 0123, the BCD length of the 123 data
		// bytes; the data itself is not checked.
		assertEquals("4DFF00" + "0000" + "FFFFFFFFFFFFFFFF" + "0123", hexString(Packer.pack(new PrintDataCommand((byte) 'M', none, new byte[123]))).substring(0, 30));
		try {
			// One byte over the 1536-byte limit must already fail while packing.
			Packer.pack(new PrintMacCommand((byte) 'M', none, new byte[1537]));
			fail("1537 bytes where 1536 at most");
		} catch (DeviceRTException expected) {
			// The failure is identified by its code, -105, not only by the exception type.
			assertEquals(-105, expected.getCode());
		}
	}

	@Test
	public void mapsEnumsToTheirCodesBothWays() {
		// Three enum fields give three bytes, one code per constant, in field order.
		assertEquals("414844", hexString(Packer.pack(new FontSettingCommand(LiteralType.WESTERN, FontSettingScope.HEIGHT, FontType.DOUBLE))));
		// The response code is read as the two ASCII characters '4' and '5' and matched to
		// RESULT_45.
		assertEquals(LoadPKResultCode.RESULT_45, Packer.unpack("45".getBytes(), LoadPKRequest.LoadPKResponse.class).getResultCode());
		try {
			// A well-formed code that no constant carries is rejected rather than left null.
			Packer.unpack("99".getBytes(), LoadPKRequest.LoadPKResponse.class);
			fail("99 is no LoadPKResultCode");
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * Fields are read in index order, not declaration order, and the serial's BCD length 0003
	 * tells how many bytes it takes; so the type byte 0C comes first and the two ATQA bytes last.
	 */
	@Test
	public void unpacksByIndexLeavingFieldsPastTheEndUnset() {
		// declared ATQA, serial, type
		SearchRFCard.SearchRFCardResponse card = Packer.unpack(hex2byte("0C" + "0003010203" + "0044"), SearchRFCard.SearchRFCardResponse.class);
		assertEquals(RFCardType.TYPE_0C, card.getRfCardType());
		assertArrayEquals(hex2byte("010203"), card.getSerial());
		assertArrayEquals(hex2byte("0044"), card.getAtqa());

		// Input holding only a result code: the data and check-value fields stay null rather than
		// raising an error.
		KeyAuthentication.KeyAuthenticationResponse failed = Packer.unpack("41".getBytes(), KeyAuthentication.KeyAuthenticationResponse.class);
		assertEquals(ResultCode.RESULT_41, failed.getResultCode());
		assertNull(failed.getResultData());
		assertNull(failed.getCheckValue());
		try {
			// The length says 5 but only 3 bytes remain, so unpacking fails instead of returning a
			// short serial.
			Packer.unpack(hex2byte("0C" + "0005010203"), SearchRFCard.SearchRFCardResponse.class);
			fail("serial of 5 bytes cut after 3");
		} catch (IllegalArgumentException expected) {
		}
	}
}
