/*
 * Defines a device command that declares no request fields of its own, so it is identified only by
 * the command code -30, 0x13. Its reply is decoded into a card type and a variable-length serial
 * number. The result fields are filled in index order, each through the serializer named on it.
 */
package com.newland.rfcard;

import com.newland.device.command.codec.ByteArrayCodec;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;
import com.newland.mtypex.serializer.EnumMappingSerializer;

@CommandEntity(requestCmd = {-30, 0x13}, responseClass = RFCardInfo.RFCardInfoResult.class)
public class RFCardInfo extends AbstractCommand {
	public static class RFCardTypeConverter extends EnumMappingSerializer{
		/**
		 * Three one-byte codes handed with RFCardType to the mapping serializer, which converts
		 * the single card-type byte of the reply.
		 */
		private static final byte[][] MAPPING={{0x0A},{0x0B},{0x0C}};
		public RFCardTypeConverter() {
			super(RFCardType.class, MAPPING);
		}
	}
	@ResponseEntity
	public static class RFCardInfoResult extends AbstractResponse{
		/**
		 * Exactly one byte at index 0, so it is read before the serial number.
		 */
		@InstructionField(name="卡类型",index=0,maxLen=1,fixedLen=1, serializer=RFCardTypeConverter.class)
		private RFCardType rfCardType;
		/**
		 * Everything after the type byte, up to 1024 bytes, kept as raw bytes.
		 */
		@InstructionField(name="卡片内部序列号", index=1, maxLen=1024,serializer= ByteArrayCodec.class)
		private byte[] cardSerialNo;
		public RFCardType getRfCardType() {
			return rfCardType;
		}
		public byte[] getCardSerialNo() {
			return cardSerialNo;
		}
	}
}
