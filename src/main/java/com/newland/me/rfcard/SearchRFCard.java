/*
 * Builds the command with code E2 10, which sends a one-byte card type to search for and a
 * two-byte timeout. It also describes the response, which carries the found card's type, its
 * serial number and its ATQA. Request values come only from the constructor. Response fields have
 * no setters, so their values come from decoding the annotated fields.
 */
package com.newland.me.rfcard;

import com.newland.me.protocol.codec.ByteArrayFieldCodec;
import com.newland.me.protocol.codec.RFCardTypeFieldCodec;
import com.newland.me.protocol.codec.TimeOutCodec;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.codec.EnumMappingCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.instruction.AbstractResponse;
import com.newland.mtypex.instruction.CommandEntity;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseEntity;

@CommandEntity(commandCode = { (byte) 0xE2, (byte) 0x10 }, responseClass = SearchRFCard.SearchRFCardResponse.class)
public class SearchRFCard extends AbstractCommand {

	@InstructionField(name = "寻卡类型", index = 0, maxLen = 1, minLen = 1, codec = RFCardTypeFieldCodec.class)
	private RFCardType rfCardType;

	// Both minLen and maxLen are 2, so the timeout always takes a fixed two-byte width.
	@InstructionField(name = "超时时间", index = 1, maxLen = 2, minLen = 2, codec = TimeOutCodec.class)
	private int timeOut;

	// Stores both arguments as given, with no null or range check on either.
	public SearchRFCard(RFCardType rfCardType, int timeOut) {
		this.rfCardType = rfCardType;
		this.timeOut = timeOut;
	}

	@ResponseEntity
	public static class SearchRFCardResponse extends AbstractResponse {

		/**
		 * The response fields are declared in reverse of their index values. ATQA sits at index 2,
		 * after card type and serial, and is always exactly two bytes.
		 */
		@InstructionField(name = "ATQA", index = 2, maxLen = 2, minLen = 2, codec = ByteArrayFieldCodec.class)
		private byte[] atqa;

		/**
		 * The serial number has a variable length of up to 200 bytes, a smaller limit than the
		 * 1024-byte serial field in ReadRFCardInfo.
		 */
		@InstructionField(name = "卡内部序列号", index = 1, maxLen = 200, codec = ByteArrayFieldCodec.class)
		private byte[] serial;

		@InstructionField(name = "卡类型", index = 0, maxLen = 1, minLen = 1, codec = SearchRFCardTypeCodec.class)
		private RFCardType rfCardType;

		public byte[] getAtqa() {
			return atqa;
		}

		public byte[] getSerial() {
			return serial;
		}

		public RFCardType getRfCardType() {
			return rfCardType;
		}
	}

	// 卡类型与其单字节编码的映射
	public static class SearchRFCardTypeCodec extends EnumMappingCodec {
		/**
		 * Uses the same three codes as RFCardTypeCodec in ReadRFCardInfo, written in lower-case
		 * hex.
		 */
		public SearchRFCardTypeCodec() {
			super(RFCardType.class, new byte[][] { new byte[] { (byte) 0x0a },
					new byte[] { (byte) 0x0b }, new byte[] { (byte) 0x0c } });
		}
	}

}
