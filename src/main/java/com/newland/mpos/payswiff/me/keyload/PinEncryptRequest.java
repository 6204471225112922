/*
 * Builds the instruction that asks the device to encrypt a PIN into a PIN block, and declares the
 * reply that carries the block and KSN. The constructor fills the annotated fields: the key index
 * and optional working-key bytes, the PIN management type, the account indicator with its account
 * bytes, and the PIN. createResponse hands the CustomResponseRequest base a PinRequestBuilder as
 * the response entity. PinBlockResponse exposes the decoded reply fields, and the two
 * EnumMappingFormat subclasses map the enum fields to one-byte codes.
 */
package com.newland.mpos.payswiff.me.keyload;

import com.newland.mpos.payswiff.me.instruction.PinRequestBuilder;
import com.newland.mpos.payswiff.me.instruction.codec.BytesCodec;
import com.newland.mpos.payswiff.me.instruction.codec.IndexCodec;
import com.newland.mpos.payswiff.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mpos.payswiff.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mpos.payswiff.mtype.util.ISOUtils;
import com.newland.mpos.payswiff.mtypex.annotation.AbstractResponse;
import com.newland.mpos.payswiff.mtypex.annotation.ApplicationResponse;
import com.newland.mpos.payswiff.mtypex.annotation.InstructionField;
import com.newland.mpos.payswiff.mtypex.annotation.InstructionSpec;
import com.newland.mpos.payswiff.mtypex.annotation.ResponseEntity;
import com.newland.mpos.payswiff.mtypex.format.EnumMappingFormat;
import com.newland.mpos.payswiff.mtypex.request.CustomResponseRequest;

/**
 * The command's reply is decoded into the nested PinBlockResponse.
 */
@InstructionSpec(command = { 0x1A, 0x19 }, responseType = PinEncryptRequest.PinBlockResponse.class)
// 通过响应报文类指定响应报文
public class PinEncryptRequest extends CustomResponseRequest {
	// 定义类私有变量并用注解指定数据域的下标 长度 以及该数据域的编码规则******************************//
	// 密钥索引
	@InstructionField(description = "密钥索引", index = 0, maxLen = 1, minLen = 1, format = IndexCodec.class)
	private int keyIndex;
	// 密钥
	@InstructionField(description = "密钥", index = 4, maxLen = 24, format = BytesCodec.class)
	private byte[] wkBody;

	// ***********************************以下为请求实体内容******************************//

	// 密钥类型
	@InstructionField(description = "密钥类型", index = 1, maxLen = 1, minLen = 1, format = PinManageTypeFormat.class)
	private PinManageType pinManageType;
	// 主账号指示位
	@InstructionField(description = "主账号指示位", index = 2, maxLen = 1, minLen = 1, format = AccountInputTypeFormat.class)
	private AccountInputType acctInputType;
	// 主账号
	@InstructionField(description = "主账号/主账号哈希值", index = 3, maxLen = 20, format = BytesCodec.class)
	private byte[] acctSymbol;
	// 输入密码
	@InstructionField(description = "输入密码", index = 5, maxLen = 14, format = BytesCodec.class)
	private byte[] pin;

	/***************************************
	 * PINBLOCK加密处理
	 * 
	 * @param key WorkingKey
	 * @param pinManageType 密钥类型
	 * @param acctInputType 主账号指示位
	 * @param acctSymbol 主账号
	 * @param pin 输入密码
	 */
	public PinEncryptRequest(WorkingKey key, PinManageType pinManageType, AccountInputType acctInputType, String acctSymbol, byte[] pin) {
		super();
		// Both branches send the key index. Only an external working key also sends its key bytes.
		// Otherwise wkBody is an empty array, so field 4 carries no key material, which its lack
		// of a minLen allows.
		if (key.isUsingOutWK()) {
			this.keyIndex = key.getIndex();
			this.wkBody = key.getWk();
		} else {
			this.keyIndex = key.getIndex();
			this.wkBody = new byte[0];
		}
		this.pinManageType = pinManageType;
		this.acctInputType = acctInputType;
		// Only the hash indicator turns its text into raw bytes. For example, "1A2B" gives the two
		// bytes 0x1A, 0x2B through hex2byte. Every other accepted type sends the string's
		// characters through getBytes(), which uses the platform default charset.
		if (acctInputType == AccountInputType.USE_ACCOUNT) {
			this.acctSymbol = acctSymbol.getBytes();
		} else if (acctInputType == AccountInputType.USE_ACCT_HASH) {
			this.acctSymbol = ISOUtils.hex2byte(acctSymbol);
		} else if (acctInputType == AccountInputType.UNUSE_ACCOUNT) {
			this.acctSymbol = acctSymbol.getBytes();
		} else if (acctInputType == AccountInputType.THREE_DIMENSIONS) {
			this.acctSymbol = acctSymbol.getBytes();
		} else if (acctInputType == AccountInputType.PINBLOCK) {
			this.acctSymbol = acctSymbol.getBytes();
		} else {
			// A null acctInputType fails every comparison above and ends here too, so any type
			// outside these five is rejected at construction with code -100 before anything is
			// sent.
			throw new DeviceRTException(-100, "not support account input type!");
		}

		// The PIN array is stored by reference. It must fit within the 14-byte maxLen of field 5.
		this.pin = pin;
	}

	/***************************************
	 * 返回该指令的响应实体
	 */
	@Override
	public ResponseEntity createResponse() {
		// This overrides the base class's response entity, so the reply is built by
		// PinRequestBuilder.
		return new PinRequestBuilder();
	}

	// 注明为应用层响应报文
	@ApplicationResponse
	public static class PinBlockResponse extends AbstractResponse {
		// 响应的状态码
		@InstructionField(description = "读卡响应状态", index = 0, maxLen = 1, minLen = 1, format = BytesCodec.class)
		private byte[] readcardstatus;
		/**
		 * The encrypted PIN block is exactly 8 bytes.
		 */
		@InstructionField(description = "加密后的pinblock", index = 1, maxLen = 8, minLen = 8, format = BytesCodec.class)
		private byte[] pinblock;
		/**
		 * The KSN is exactly 10 bytes.
		 */
		@InstructionField(description = "KSN", index = 2, maxLen = 10, minLen = 10, format = BytesCodec.class)
		private byte[] ksn;

		/**
		 * The getters return the decoded arrays themselves, not copies.
		 */
		public byte[] getReadCardStatus() {
			return this.readcardstatus;
		}

		public byte[] getPinblock() {
			return this.pinblock;
		}

		public byte[] getKsn() {
			return this.ksn;
		}
	}

	public static class PinManageTypeFormat extends EnumMappingFormat {
		public PinManageTypeFormat() {
			// Each PinManageType is encoded as one byte, matching the fixed one-byte length of the
			// pinManageType field.
			super(PinManageType.class, new byte[][] { { 0x00 }, { 0x01 }, { 0x02 } });
		}
	}

	public static class AccountInputTypeFormat extends EnumMappingFormat {

		public AccountInputTypeFormat() {
			// Each account indicator is encoded as one byte, matching acctInputType's fixed length
			// of one.
			super(AccountInputType.class, new byte[][] { { 0x00 }, { 0x01 }, { 0x02 }, { 0x03 }, { 0x04 }, { 0x05 }, { 0x06 } });

		}
	}
}
