/*
 * Builds a random-number request (code -15, 5) from a mode byte, a public key index, a requested
 * length and a main key index. It decodes a reply of result code, generated data and an eight-byte
 * check value. Unlike AuthCommand, the mode byte is taken raw from the caller without translation
 * or checks. The result code converter uses the same six-code table as AuthCommand's.
 */
package com.newland.security;

import com.newland.device.command.codec.ByteArrayCodec;
import com.newland.device.command.codec.ByteConverter;
import com.newland.device.command.codec.IntCodec;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;
import com.newland.mtypex.serializer.EnumMappingSerializer;

/**
 * 随机数生成指令
 */
@CommandEntity(requestCmd = { -15, 5 }, responseClass = RandomGenerateCommand.RandomGenerateResult.class)
public class RandomGenerateCommand extends AbstractCommand {

	// 认证模式
	@InstructionField(name = "认证模式", index = 0, maxLen = 1, fixedLen = 1, serializer = ByteConverter.class)
	private byte authType = 2;
	// Sent as one byte at index 1.
	@InstructionField(name = "公钥索引", index = 1, maxLen = 1, fixedLen = 1, serializer = IntCodec.class)
	private int pubKeyIndex;
	// Requested length in one byte; not validated against the 256-byte reply data limit.
	@InstructionField(name = "生成的随机数长度", index = 2, maxLen = 1, fixedLen = 1, serializer = IntCodec.class)
	private int randomLength;
	// Last request field, one byte at index 3.
	@InstructionField(name = "主密钥索引", index = 3, maxLen = 1, fixedLen = 1, serializer = IntCodec.class)
	private int mainKeyIndex;

	// Replaces the field default of 2 with the caller's authType, so that default applies only if
	// another constructor is added.
	public RandomGenerateCommand(byte authType,int pubKeyIndex, int randomLength,
			int mainKeyIndex) {
		super();
		this.authType = authType;
		this.pubKeyIndex = pubKeyIndex;
		this.randomLength = randomLength;
		this.mainKeyIndex = mainKeyIndex;
	}

	public static class RandomResultCodeConverter extends EnumMappingSerializer {
		/**
		 * Same six ASCII result codes as AuthCommand's converter, kept as a separate copy.
		 */
		private static final byte[][] mapping = { 
				{ 0x30, 0x30 },// "00"
				{ 0x30, 0x32 },// "02"
				{ 0x34, 0x31},// "41"
				{ 0x34, 0x33},// "43"
				{ 0x34, 0x35},// "45"
				{ 0x34, 0x37},// "47"
		};

		public RandomResultCodeConverter() {
			super(AuthenticationResult.ResultCode.class, mapping);
		}
	}

	@ResponseEntity
	public static class RandomGenerateResult extends AbstractResponse {

		/**
		 * Two bytes at index 0, mapped to ResultCode.
		 */
		@InstructionField(name = "认证结果", index = 0, maxLen = 2, fixedLen = 2, serializer = RandomResultCodeConverter.class)
		private AuthenticationResult.ResultCode resultCode;
		/**
		 * Up to 256 raw bytes at index 1.
		 */
		@InstructionField(name = "认证数据", index = 1, maxLen = 256, serializer = ByteArrayCodec.class)
		private byte[] resultData;
		/**
		 * Exactly eight bytes at index 2, after the variable-length data.
		 */
		@InstructionField(name = "checkValue", index = 2, maxLen = 8,fixedLen= 8, serializer = ByteArrayCodec.class)
		private byte[] checkValue;

		public AuthenticationResult.ResultCode getResultCode() {
			return resultCode;
		}

		public byte[] getResultData() {
			return resultData;
		}
		
		public byte[] getCheckValue() {
			return checkValue;
		}
	}
}
