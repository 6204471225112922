/*
 * Builds the request for a key-loading terminal command and declares the shape of its reply. The
 * constructor fills twelve annotated fields. Each field's @InstructionField index (0 to 11) gives
 * its position, its length limits and the codec or format class used for it. The reply is read
 * into the nested LoadPriKResponse, which holds one result-code field exposed through
 * getResultCode. Two nested format classes map the key-mode and result-code enums to byte codes.
 */
package com.newland.mpos.payswiff.me.keyload;

import com.newland.mpos.payswiff.me.instruction.codec.BytesCodec;
import com.newland.mpos.payswiff.me.instruction.codec.IndexCodec;
import com.newland.mpos.payswiff.me.instruction.codec.StringCodec;
import com.newland.mpos.payswiff.mtype.module.common.pin.LoadPriKResultCode;
import com.newland.mpos.payswiff.mtype.module.common.pin.LoadPriKType;
import com.newland.mpos.payswiff.mtypex.annotation.AbstractResponse;
import com.newland.mpos.payswiff.mtypex.annotation.ApplicationResponse;
import com.newland.mpos.payswiff.mtypex.annotation.InstructionField;
import com.newland.mpos.payswiff.mtypex.annotation.InstructionSpec;
import com.newland.mpos.payswiff.mtypex.format.EnumMappingFormat;
import com.newland.mpos.payswiff.mtypex.request.AbstractRequest;

/**
 * Pairs the command code with LoadPriKResponse, so the reply to this command is read into that
 * nested class.
 */
@InstructionSpec(command = {0x1A, 28}, responseType = LoadPriKRequest.LoadPriKResponse.class)
public class LoadPriKRequest extends
		AbstractRequest {
	/***
	 * Key模式
	 */
	@InstructionField(description = "Key模式", index = 0, maxLen = 1, minLen = 1, format = LoadPriKTypeFormat.class)
	private LoadPriKType keytype;
	// Kept as an int but limited to one byte on the wire through IndexCodec, as is pkIndex below.
	@InstructionField(description = "私钥索引", index = 1, maxLen = 1, minLen = 1, format = IndexCodec.class)
	// 私钥索引
	private int prikIndex;
	@InstructionField(description = "公钥索引", index = 2, maxLen = 1, minLen = 1, format = IndexCodec.class)
	// 公钥索引
	private int pkIndex;
	// minLen and maxLen are both 2, so the length is carried as exactly two characters rather than
	// as a number.
	@InstructionField(description = "公钥长度", index = 3, maxLen = 2, minLen = 2, format = StringCodec.class)
	// 公钥长度
	private String pkLength;
	// The six key component arrays have only a maxLen of 1024 and no minLen, so each may be up to
	// 1024 bytes.
	@InstructionField(description = "私钥的Exponent", index = 4, maxLen = 1024, format = BytesCodec.class)
	// 私钥的Exponent
	private byte[] prikExponent;
	@InstructionField(description = "私钥的Prime1", index = 5, maxLen = 1024, format = BytesCodec.class)
	// 私钥的Prime1
	private byte[] prikPrime1;
	@InstructionField(description = "私钥的Prime2", index = 6, maxLen = 1024, format = BytesCodec.class)
	// 私钥的Prime2
	private byte[] prikPrime2;
	@InstructionField(description = "私钥的Prime Exponent1", index = 7, maxLen = 1024, format = BytesCodec.class)
	// 私钥的Prime Exponent1
	private byte[] prikPrimeExponent1;
	@InstructionField(description = "私钥的Prime Exponent2", index = 8, maxLen = 1024, format = BytesCodec.class)
	// 私钥的Prime Exponent2
	private byte[] prikPrimeExponent2;
	@InstructionField(description = "私钥的Coefficient", index = 9, maxLen = 1024, format = BytesCodec.class)
	// 私钥的Coefficient
	private byte[] prikCoefficient;
	// Unlike prikIndex and pkIndex, this index is a byte array of at most one byte, passed through
	// BytesCodec rather than IndexCodec.
	@InstructionField(description = "主密钥索引", index = 10, maxLen = 1, format = BytesCodec.class)
	// 主密钥索引
	private byte[] index;
	// At most eight bytes.
	@InstructionField(description = "MAC(预留)", index = 11, maxLen = 8, format = BytesCodec.class)
	// MAC(预留)
	private byte[] mac;

	/***************************************
	 * 装载私钥
	 * 
	 * @param keytype KEY模式
	 * @param prikIndex 私钥索引
	 * @param pkIndex 公钥索引
	 * @param pkLength 公钥长度
	 * @param prikExponent 私钥的Exponent
	 * @param prikPrime1 私钥的Prime1
	 * @param prikPrime2 私钥的Prime2
	 * @param prikPrimeExponent1 私钥的Exponent1
	 * @param prikPrimeExponent2 私钥的Exponent2
	 * @param prikCoefficient 私钥的Coefficient
	 * @param index 主密钥索引
	 * @param mac mac(预留)
	 */
	public LoadPriKRequest(LoadPriKType keytype,
			int prikIndex,
			int pkIndex,
			String pkLength,
			byte[] prikExponent,
			byte[] prikPrime1,
			byte[] prikPrime2, 
			byte[] prikPrimeExponent1, 
			byte[] prikPrimeExponent2, 
			byte[] prikCoefficient, 
			byte[] index,
			byte[] mac) {
		// The arrays are stored by reference, not copied, so a caller that changes an array after
		// construction changes what this request holds.
		super();
		this.keytype = keytype;
		this.prikIndex = prikIndex;
		this.pkIndex = pkIndex;
		this.pkLength = pkLength;
		this.prikExponent = prikExponent;
		this.prikPrime1 = prikPrime1;
		this.prikPrime2 = prikPrime2;
		this.prikPrimeExponent1 = prikPrimeExponent1;
		this.prikPrimeExponent2 = prikPrimeExponent2;
		this.prikCoefficient = prikCoefficient;
		this.index = index;
		this.mac = mac;
	}

	@ApplicationResponse
	// 注明为应用层响应报文
	public static class LoadPriKResponse extends AbstractResponse
			 {
		// 响应的状态码
		@InstructionField(description = "应答码", index = 0, maxLen = 2, minLen = 2, format = LoadPriKResultCodeFormat.class)
		// 应答码
		private LoadPriKResultCode resultCode;

		/**
		 * There is no setter here, so this returns whatever the decoding put into the field, or
		 * null if nothing set it.
		 */
		public LoadPriKResultCode getResultCode() {
			return resultCode;
		}

		/**
		 * Supplies eight two-character codes for mapping to LoadPriKResultCode, matching the fixed
		 * two-byte length of resultCode.
		 */
		public static class LoadPriKResultCodeFormat extends EnumMappingFormat {
			public LoadPriKResultCodeFormat() {
				super(LoadPriKResultCode.class,
						new byte[][] { { '0', '0' }, { '0', '2' }, { '4', '1' },
								{ '4', '2' }, { '4', '3' }, { '4', '4' },
								{ '4', '5' }, { '4', '6' } });
			}
		}

	}

	// Supplies two one-byte codes for mapping to LoadPriKType, matching the one-byte keytype
	// field.
	public static class LoadPriKTypeFormat extends EnumMappingFormat {
		public LoadPriKTypeFormat() {
			super(LoadPriKType.class,
					new byte[][] { { 0x02 }, { 0x04 } });
		}
	}

}
