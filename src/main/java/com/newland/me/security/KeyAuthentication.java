/*
 * Defines the command with code F1 05, which sends four one-byte fields: authentication mode,
 * public key index, length of the random number to generate and main key index. It reads back a
 * two-byte result code, up to 256 bytes of data and an eight-byte check value. The request values
 * come only from the constructor, and the response values are read through getters.
 */
package com.newland.me.security;

import com.newland.me.protocol.codec.ByteArrayFieldCodec;
import com.newland.me.protocol.codec.ByteFieldCodec;
import com.newland.me.protocol.codec.IntFieldCodec;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtypex.codec.EnumMappingCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.instruction.AbstractResponse;
import com.newland.mtypex.instruction.CommandEntity;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseEntity;

@CommandEntity(commandCode = { (byte) 0xF1, (byte) 0x05 }, responseClass = KeyAuthentication.KeyAuthenticationResponse.class)
public class KeyAuthentication extends AbstractCommand {

	@ResponseEntity
	public static class KeyAuthenticationResponse extends AbstractResponse {

		@InstructionField(name = "认证结果", index = 0, maxLen = 2, minLen = 2, codec = KeyAuthResultCodeCodec.class)
		private AuthenticationResult.ResultCode resultCode;

		@InstructionField(name = "认证数据", index = 1, maxLen = 256, codec = ByteArrayFieldCodec.class)
		private byte[] resultData;

		/**
		 * Min and max length are both 8, so the check value is always exactly eight bytes.
		 */
		@InstructionField(name="checkValue", index=2, maxLen=8, minLen=8, codec=ByteArrayFieldCodec.class)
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

	public static class KeyAuthResultCodeCodec extends EnumMappingCodec {
		public KeyAuthResultCodeCodec() {
			// Uses the same table as DataAuthResultCodeCodec, so both commands map the same byte
			// pairs to the same result codes.
			super(AuthenticationResult.ResultCode.class, new byte[][] { new byte[] { 0x30, 0x30 },
					new byte[] { 0x30, 0x32 }, new byte[] { 0x34, 0x31 },
					new byte[] { 0x34, 0x33 }, new byte[] { 0x34, 0x35 },
					new byte[] { 0x34, 0x37 } });
		}
	}

	@InstructionField(name = "认证模式", index = 0, maxLen = 1, minLen = 1, codec = ByteFieldCodec.class)
	private byte authType = 0x02;

	@InstructionField(name = "公钥索引", index = 1, maxLen = 1, minLen = 1, codec = IntFieldCodec.class)
	private int pubKeyIndex;

	// The length is held as an int but declared with a one-byte width and encoded by
	// IntFieldCodec.
	@InstructionField(name = "生成的随机数长度", index = 2, maxLen = 1, minLen = 1, codec = IntFieldCodec.class)
	private int randomLength;

	@InstructionField(name = "主密钥索引", index = 3, maxLen = 1, minLen = 1, codec = IntFieldCodec.class)
	private int mainKeyIndex;

	// Takes the raw mode byte directly, unlike DataAuthentication, which derives its bytes from
	// enums. None of the four values is checked.
	public KeyAuthentication(byte authType, int pubKeyIndex, int randomLength, int mainKeyIndex) {
		this.authType = authType;
		this.pubKeyIndex = pubKeyIndex;
		this.randomLength = randomLength;
		this.mainKeyIndex = mainKeyIndex;
	}
}
