/*
 * Builds an authentication request (code -15, 4) that either generates or checks authentication
 * data, and decodes its two-field reply. The constructor translates AuthenticationType and
 * AuthDataMode into the one-byte codes the device expects. An unsupported constant throws
 * DeviceInvokeException, and this happens before any later field is assigned. Request fields go
 * out in index order 0 to 6: type, mode, expected return length, key index, work key,
 * authentication data and random number. The reply holds a two-byte result code mapped to
 * AuthenticationResult.ResultCode, followed by up to 256 bytes of data.
 */
package com.newland.security;

import com.newland.device.command.codec.ByteArrayCodec;
import com.newland.device.command.codec.ByteConverter;
import com.newland.device.command.codec.IntCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.entity.AbstractResponse;
import com.newland.mtypex.entity.CommandEntity;
import com.newland.mtypex.entity.InstructionField;
import com.newland.mtypex.entity.ResponseEntity;
import com.newland.mtypex.serializer.EnumMappingSerializer;

/**
 * 认证指令：生成或校验认证数据
 */
@CommandEntity(requestCmd = { -15, 4 }, responseClass = AuthCommand.AuthResult.class)
public class AuthCommand extends AbstractCommand {

	// Set only by the constructor: 1 for MAKE_DATA, 2 for CHECK_DATA.
	@InstructionField(name = "认证类型", index = 0, maxLen = 1, fixedLen = 1, serializer = ByteConverter.class)
	private byte authType;
	// Set only by the constructor: 1 for ECB_TDES, 2 for PUBLIC_KEY, 3 for PRIVATE_KEY.
	@InstructionField(name = "数据模式", index = 1, maxLen = 1, fixedLen = 1, serializer = ByteConverter.class)
	private byte authDataMode;
	// An int sent in a single byte; the constructor copies it without a range check.
	@InstructionField(name = "返回数据长度", index = 2, maxLen = 1, fixedLen = 1, serializer = IntCodec.class)
	private int returnDataLen;
	@InstructionField(name = "密钥索引", index = 3, maxLen = 1, fixedLen = 1, serializer = IntCodec.class)
	private int keyIndex;
	// Variable length, at most 32 bytes.
	@InstructionField(name = "工作密钥", index = 4, maxLen = 32, serializer = ByteArrayCodec.class)
	private byte[] workKey;
	// Variable length, at most 256 bytes; the random number after it has the same limit.
	@InstructionField(name = "认证数据", index = 5, maxLen = 256, serializer = ByteArrayCodec.class)
	private byte[] authData;
	@InstructionField(name = "随机数", index = 6, maxLen = 256, serializer = ByteArrayCodec.class)
	private byte[] randomNum;

	// A null authenticationType or authDataMode makes the enum switch throw NullPointerException.
	// The three arrays are stored as the caller's references, not copied.
	public AuthCommand(AuthenticationType authenticationType,
			AuthDataMode authDataMode, int returnDataLen, int keyIndex,
			byte[] workKey, byte[] authData, byte[] randomNum) {
		switch (authenticationType) {
		case MAKE_DATA:
			this.authType = 1;
			break;
		case CHECK_DATA:
			this.authType = 2;
			break;
		// Reached for any AuthenticationType constant other than the two handled above.
		default:
			throw new DeviceInvokeException("illegal argument!"
					+ authenticationType);
		}

		switch (authDataMode) {
		case ECB_TDES:
			this.authDataMode = 1;
			break;
		case PUBLIC_KEY:
			this.authDataMode = 2;
			break;
		case PRIVATE_KEY:
			this.authDataMode = 3;
			break;
		// Reached for any AuthDataMode constant other than the three handled above.
		default:
			throw new DeviceInvokeException("illegal argument!"
					+ authDataMode);
		}

		this.returnDataLen = returnDataLen;
		this.keyIndex = keyIndex;
		this.workKey = workKey;
		this.authData = authData;
		this.randomNum = randomNum;
	}
	
	public static class AuthResultCodeConverter extends EnumMappingSerializer {
		/**
		 * Six two-byte ASCII codes passed with ResultCode to the mapping serializer, which matches
		 * them against the first two reply bytes.
		 */
		private static final byte[][] mapping = { 
				{ 0x30, 0x30 },// "00"
				{ 0x30, 0x32 },// "02"
				{ 0x34, 0x31},// "41"
				{ 0x34, 0x33},// "43"
				{ 0x34, 0x35},// "45"
				{ 0x34, 0x37},// "47"
		};

		public AuthResultCodeConverter() {
			super(AuthenticationResult.ResultCode.class, mapping);
		}
	}

	@ResponseEntity
	public static class AuthResult extends AbstractResponse {

		/**
		 * Exactly two bytes at index 0, read before the variable-length data.
		 */
		@InstructionField(name = "认证结果", index = 0, maxLen = 2, fixedLen = 2, serializer = AuthResultCodeConverter.class)
		private AuthenticationResult.ResultCode resultCode;
		/**
		 * The remainder of the reply, up to 256 raw bytes.
		 */
		@InstructionField(name = "认证数据", index = 1, maxLen = 256, serializer = ByteArrayCodec.class)
		private byte[] resultData;

		public AuthenticationResult.ResultCode getResultCode() {
			return resultCode;
		}

		public byte[] getResultData() {
			return resultData;
		}
	}
}
