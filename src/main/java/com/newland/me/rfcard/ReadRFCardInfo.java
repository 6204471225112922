/*
 * Declares the device command with code E2 13, which sends no request fields. Its response carries
 * a one-byte card type, translated by RFCardTypeCodec, and a card serial number of up to 1024
 * bytes.
 */
package com.newland.me.rfcard;

import com.newland.me.protocol.codec.ByteArrayFieldCodec;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.codec.EnumMappingCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.instruction.AbstractResponse;
import com.newland.mtypex.instruction.CommandEntity;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseEntity;

@CommandEntity(commandCode = { (byte) 0xE2, (byte) 0x13 }, responseClass = ReadRFCardInfo.ReadRFCardInfoResponse.class)
public class ReadRFCardInfo extends AbstractCommand {

	@ResponseEntity
	public static class ReadRFCardInfoResponse extends AbstractResponse {

		@InstructionField(name = "卡类型", index = 0, maxLen = 1, minLen = 1, codec = RFCardTypeCodec.class)
		private RFCardType rfCardType;

		@InstructionField(name = "卡片内部序列号", index = 1, maxLen = 1024, codec = ByteArrayFieldCodec.class)
		private byte[] cardSerialNo;

		public RFCardType getRfCardType() {
			return rfCardType;
		}

		public byte[] getCardSerialNo() {
			return cardSerialNo;
		}
	}

	// 卡类型与其单字节编码的映射
	public static class RFCardTypeCodec extends EnumMappingCodec {
		public RFCardTypeCodec() {
			// Lists three single-byte codes for RFCardType, 0x0A through 0x0C.
			super(RFCardType.class, new byte[][] { new byte[] { (byte) 0x0A },
					new byte[] { (byte) 0x0B }, new byte[] { (byte) 0x0C } });
		}
	}

}
