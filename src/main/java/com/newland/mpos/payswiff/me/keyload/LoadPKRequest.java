/*
 * Builds the instruction that loads a public key into the device and declares the reply it
 * expects. Each field's InstructionField annotation gives its position, its length bounds and the
 * codec that encodes it. The class annotation ties a two-byte command to the nested LoadPKResponse
 * type, so replies are read into that class. The constructor only stores its arguments. The nested
 * EnumMappingFormat subclasses convert the key-type and result-code enums to and from their byte
 * codes.
 */
package com.newland.mpos.payswiff.me.keyload;

import com.newland.mpos.payswiff.me.instruction.codec.BytesCodec;
import com.newland.mpos.payswiff.me.instruction.codec.IndexCodec;
import com.newland.mpos.payswiff.me.instruction.codec.StringCodec;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mpos.payswiff.mtypex.annotation.AbstractResponse;
import com.newland.mpos.payswiff.mtypex.annotation.ApplicationResponse;
import com.newland.mpos.payswiff.mtypex.annotation.InstructionField;
import com.newland.mpos.payswiff.mtypex.annotation.InstructionSpec;
import com.newland.mpos.payswiff.mtypex.format.EnumMappingFormat;
import com.newland.mpos.payswiff.mtypex.request.AbstractRequest;

@InstructionSpec(command = {0x1A, 0x18}, responseType = LoadPKRequest.LoadPKResponse.class)
// 通过响应报文类指定响应报文
public class LoadPKRequest extends AbstractRequest {
	/***
	 * Key模式
	 */
	@InstructionField(description = "Key模式", index = 0, maxLen = 1, minLen = 1, format = LoadPKTypeFormat.class)
	private LoadPKType keytype;
	// The key slot number is encoded by IndexCodec into exactly one byte.
	@InstructionField(description = "公钥索引", index = 1, maxLen = 1, minLen = 1, format = IndexCodec.class)
	// 公钥索引
	private int pkIndex;
	// The length is sent as a String of exactly two characters, as given. It is not checked
	// against the size of pkModule, so the caller must keep the two consistent.
	@InstructionField(description = "公钥长度", index = 2, maxLen = 2, minLen = 2, format = StringCodec.class)
	// 公钥长度
	private String pkLength;
	// Module and exponent have no minLen, so each may run from empty up to 1024 bytes.
	@InstructionField(description = "公钥的Module", index = 3, maxLen = 1024, format = BytesCodec.class)
	// 公钥的Module
	private byte[] pkModule;
	@InstructionField(description = "公钥的Exponent", index = 4, maxLen = 1024, format = BytesCodec.class)
	// 公钥的Exponent
	private byte[] pkExponent;
	@InstructionField(description = "主密钥索引", index = 5, maxLen = 1, format = BytesCodec.class)
	// 主密钥索引
	private byte[] index;
	// The MAC has no minLen, so an empty array is within its bounds.
	@InstructionField(description = "MAC(预留)", index = 6, maxLen = 8, format = BytesCodec.class)
	// MAC(预留)
	private byte[] mac;

	/***************************************
	 * 装载公钥
	 * 
	 * @param keytype KEY模式
	 * @param pkIndex 公钥索引
	 * @param pkLength 公钥长度
	 * @param pkModule 公钥的Module
	 * @param pkExponent 公钥的Exponent
	 * @param index 主密钥索引
	 * @param mac mac(预留)
	 */
	public LoadPKRequest(LoadPKType keytype, int pkIndex, String pkLength, byte[] pkModule, byte[] pkExponent, byte[] index, byte[] mac) {
		// The arrays are kept as references, not copies, so any change the caller makes to them
		// later also shows in this request.
		super();
		this.keytype = keytype;
		this.pkIndex = pkIndex;
		this.pkLength = pkLength;
		this.pkModule = pkModule;
		this.pkExponent = pkExponent;
		this.index = index;
		this.mac = mac;
	}

	// 注明为应用层响应报文
	@ApplicationResponse
	public static class LoadPKResponse extends AbstractResponse {
		// 响应的状态码
		@InstructionField(description = "应答码", index = 0, maxLen = 2, minLen = 2, format = LoadPKResultCodeFormat.class)
		private LoadPKResultCode resultCode;

		public LoadPKResultCode getResultCode() {
			return resultCode;
		}

		public static class LoadPKResultCodeFormat extends EnumMappingFormat {
			public LoadPKResultCodeFormat() {
				// Each code is written as two ASCII digit characters, which matches the
				// exactly-two-byte bounds on resultCode.
				super(LoadPKResultCode.class, new byte[][] { { '0', '0' }, { '0', '2' }, { '4', '1' }, { '4', '2' }, { '4', '3' }, { '4', '4' }, { '4', '5' } });
			}
		}
	}

	public static class LoadPKTypeFormat extends EnumMappingFormat {
		public LoadPKTypeFormat() {
			// Each code is a single byte, which matches keytype's fixed length of one.
			super(LoadPKType.class, new byte[][] { { 0x02 }, { 0x04 }, { (byte) 0xFF } });
		}
	}
}
