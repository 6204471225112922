/*
 * Defines the command with code F1 04, which either makes or checks authentication data on the
 * device. The constructor turns the AuthenticationType and AuthDataMode enums into one-byte codes
 * and stores the key index, work key, data and random number. The response returns a two-byte
 * result code, mapped to AuthenticationResult.ResultCode, plus up to 256 bytes of result data.
 */
package com.newland.me.security;

import com.newland.me.protocol.codec.ByteArrayFieldCodec;
import com.newland.me.protocol.codec.ByteFieldCodec;
import com.newland.me.protocol.codec.IntFieldCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtypex.codec.EnumMappingCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.instruction.AbstractResponse;
import com.newland.mtypex.instruction.CommandEntity;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseEntity;

/**
 * 认证指令：生成或校验认证数据
 */
@CommandEntity(commandCode = { (byte) 0xF1, (byte) 0x04 }, responseClass = DataAuthentication.DataAuthenticationResponse.class)
public class DataAuthentication extends AbstractCommand {

	@ResponseEntity
	public static class DataAuthenticationResponse extends AbstractResponse {

		@InstructionField(name = "认证结果", index = 0, maxLen = 2, minLen = 2, codec = DataAuthResultCodeCodec.class)
		private AuthenticationResult.ResultCode resultCode;

		@InstructionField(name = "认证数据", index = 1, maxLen = 256, codec = ByteArrayFieldCodec.class)
		private byte[] resultData;

		public AuthenticationResult.ResultCode getResultCode() {
			return resultCode;
		}

		public byte[] getResultData() {
			return resultData;
		}
	}

	public static class DataAuthResultCodeCodec extends EnumMappingCodec {
		public DataAuthResultCodeCodec() {
			// Lists six two-byte codes for AuthenticationResult.ResultCode. KeyAuthentication's
			// codec uses an identical table.
			super(AuthenticationResult.ResultCode.class, new byte[][] { new byte[] { 0x30, 0x30 },
					new byte[] { 0x30, 0x32 }, new byte[] { 0x34, 0x31 },
					new byte[] { 0x34, 0x33 }, new byte[] { 0x34, 0x35 },
					new byte[] { 0x34, 0x37 } });
		}
	}

	@InstructionField(name = "认证类型", index = 0, maxLen = 1, minLen = 1, codec = ByteFieldCodec.class)
	private byte authType;

	@InstructionField(name = "数据模式", index = 1, maxLen = 1, minLen = 1, codec = ByteFieldCodec.class)
	private byte authDataMode;

	// The value is held as an int but declared with a one-byte width and encoded by IntFieldCodec.
	@InstructionField(name = "返回数据长度", index = 2, maxLen = 1, minLen = 1, codec = IntFieldCodec.class)
	private int returnDataLen;

	@InstructionField(name = "密钥索引", index = 3, maxLen = 1, minLen = 1, codec = IntFieldCodec.class)
	private int keyIndex;

	// The work key may be any length up to 32 bytes, and the constructor passes it through without
	// a length check.
	@InstructionField(name = "工作密钥", index = 4, maxLen = 32, codec = ByteArrayFieldCodec.class)
	private byte[] workKey;

	@InstructionField(name = "认证数据", index = 5, maxLen = 256, codec = ByteArrayFieldCodec.class)
	private byte[] authData;

	// The random number is the last field, at index 6, and has no minimum length and a maximum of
	// 256 bytes.
	@InstructionField(name="随机数",index=6,maxLen=256,codec=ByteArrayFieldCodec.class)
	private byte[] randomNum;

	public DataAuthentication(AuthenticationType type, AuthDataMode mode,
							  int returnDataLen, int keyIndex, byte[] workKey, byte[] authData, byte[] randNum) {
		// Only MAKE_DATA and CHECK_DATA get codes, 0x01 and 0x02. Any other constant throws
		// DeviceInvokeException before the later fields are set. A null type throws
		// NullPointerException from the switch itself.
		switch (type) {
		case MAKE_DATA:
			this.authType = 0x01;
			break;
		case CHECK_DATA:
			this.authType = 0x02;
			break;

		default:
			throw new DeviceInvokeException("illegal argument!" + type);
		}

		// Mode codes run 0x01 to 0x03 for ECB_TDES, PUBLIC_KEY and PRIVATE_KEY in that order, and
		// any other constant throws DeviceInvokeException.
		switch (mode) {
		case ECB_TDES:
			this.authDataMode = 0x01;
			break;
		case PUBLIC_KEY:
			this.authDataMode = 0x02;
			break;
		case PRIVATE_KEY:
			this.authDataMode = 0x03;
			break;
		default:
			throw new DeviceInvokeException("illegal argument!" + type);
		}
		// The remaining arguments are stored unchanged. The arrays are kept by reference, so later
		// changes the caller makes to them reach this command.
		this.returnDataLen = returnDataLen;
		this.keyIndex = keyIndex;
		this.workKey = workKey;
		this.authData = authData;
		this.randomNum=randNum;
	}

}
