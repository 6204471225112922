/*
 * Builds the card-search request (code -30, 0x10) from a wanted card type and a timeout, and
 * decodes the reply into the detected card type, serial number and ATQA. The request's card type
 * is encoded with CardTypeConverter. The reply's card type is decoded with the nested
 * SearchCardTypeConverter. Fields travel in the order of their index values, not their declaration
 * order. In the reply that order is type at 0, serial at 1 and ATQA at 2.
 */
package com.newland.rfcard;

import com.newland.device.command.codec.ByteArrayCodec;
import com.newland.device.command.codec.CardTypeConverter;
import com.newland.device.command.codec.TimeoutConverter;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;
import com.newland.mtypex.serializer.EnumMappingSerializer;

/**
 * rfcard指令，寻卡
 */
@CommandEntity(requestCmd = { -30, 0x10 }, responseClass = RFCardSearch.RFCardSearchResult.class)
public class RFCardSearch extends AbstractCommand {
	
	public static class SearchCardTypeConverter  extends EnumMappingSerializer {
		/**
		 * Same three one-byte codes as the reply converter of the card-info command, applied here
		 * only to the search reply.
		 */
		private static final byte[][] MAPPING={{0x0A},{0x0B},{0x0C}};
		public SearchCardTypeConverter() {
			super(RFCardType.class, MAPPING);
		}
	}
	// First request byte, encoded by CardTypeConverter rather than by the nested converter above.
	@InstructionField(name="寻卡类型",index=0,maxLen=1,fixedLen=1, serializer=CardTypeConverter.class)
	private RFCardType rfCardType;
	// Sent as exactly two bytes after the type byte; TimeoutConverter decides how the int is laid
	// out.
	@InstructionField(name="超时时间",index=1,maxLen=2,fixedLen=2, serializer=TimeoutConverter.class)
	private int timeOut;
	// Stores both arguments unchecked, so a null type or negative timeout reaches the serializers
	// as given.
	public RFCardSearch(RFCardType rfCardType, int timeoutSec){
		this.rfCardType=rfCardType;
		this.timeOut=timeoutSec;
	}
	@ResponseEntity
	public static class RFCardSearchResult extends AbstractResponse{
		/**
		 * Declared first but decoded second, since index 1 follows the one-byte type; up to 200
		 * raw bytes.
		 */
		@InstructionField(name="卡内部序列号", index=1, maxLen=200,serializer= ByteArrayCodec.class)
		private byte[] serial;
		/**
		 * Exactly two raw bytes at index 2.
		 */
		@InstructionField(name="ATQA", index=2, maxLen=2,fixedLen=2, serializer= ByteArrayCodec.class)
		private byte[] atqa;
		/**
		 * Decoded first (index 0) through the one-byte mapping of SearchCardTypeConverter.
		 */
		@InstructionField(name="卡类型", index=0, maxLen=1,fixedLen=1, serializer=SearchCardTypeConverter.class)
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
}
