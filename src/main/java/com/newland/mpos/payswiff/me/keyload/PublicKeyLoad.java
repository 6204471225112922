/*
 * Requests a public key by key mode and index, and decodes the reply into index, length, modulus
 * and exponent. The request carries just two one-byte fields. The response fields are decoded
 * separately and only combined when getPublicKey is called.
 */
package com.newland.mpos.payswiff.me.keyload;

import com.newland.mpos.payswiff.me.protocol.codec.BytesCodec;
import com.newland.mpos.payswiff.me.protocol.codec.IndexCodec;
import com.newland.mpos.payswiff.me.protocol.codec.StringCodec;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mpos.payswiff.mtype.module.common.pin.PublicKey;
import com.newland.mpos.payswiff.mtypex.codec.EnumCodec;
import com.newland.mpos.payswiff.mtypex.instruction.BaseResponse;
import com.newland.mpos.payswiff.mtypex.instruction.Instruction;
import com.newland.mpos.payswiff.mtypex.instruction.InstructionField;
import com.newland.mpos.payswiff.mtypex.instruction.InstructionResponse;
import com.newland.mpos.payswiff.mtypex.request.BaseRequest;

/**
 * 证书密钥加载请求／应答.
 */
@Instruction (commandCode = {0x1a, 0x1d}, responseClass = PublicKeyLoad.PublicKeyResponse.class)
public class PublicKeyLoad extends BaseRequest {

    @InstructionField (description = "Key模式", index = 0x00, maxLength = 1, minLength = 1, codec = LoadPKTypeSpec.class)
    private LoadPKType keytype;

    @InstructionField (description = "公钥索引", index = 0x01, maxLength = 1, minLength = 1, codec = IndexCodec.class)
    private int pkIndex;

    // Both values go straight into one-byte fields, so pkIndex must fit in the single byte
    // declared for its field.
    public PublicKeyLoad(LoadPKType keytype, int pkIndex) {
        this.keytype = keytype;
        this.pkIndex = pkIndex;
    }

    @InstructionResponse
    public static class PublicKeyResponse extends BaseResponse {

        @InstructionField (description = "公钥索引", index = 0x00, maxLength = 1, minLength = 1, codec = IndexCodec.class)
        private int pkIndex;

        /**
         * The length arrives as a two-byte field decoded to a String rather than a number, and it
         * is passed on to PublicKey unchanged.
         */
        @InstructionField (description = "公钥长度", index = 0x01, maxLength = 2, minLength = 2, codec = StringCodec.class)
        private String pkLength;

        @InstructionField (description = "公钥的Module", index = 0x02, maxLength = 1024, codec = BytesCodec.class)
        private byte[] pkModule;

        @InstructionField (description = "公钥的Exponent", index = 0x03, maxLength = 1024, codec = BytesCodec.class)
        private byte[] pkExponent;

        /**
         * Builds a new PublicKey on every call from the decoded fields. Before a reply is decoded,
         * these fields are still zero and null.
         */
        public PublicKey getPublicKey() {
            return new PublicKey(pkIndex, pkLength, pkModule, pkExponent);
        }
    }

    // Pairs LoadPKType with three one-byte codes for the one-byte key-mode field.
    public static class LoadPKTypeSpec extends EnumCodec {
        public LoadPKTypeSpec() {
            super(LoadPKType.class, new byte[][] {{0x02}, {0x04}, {(byte)0xff}});

        }
    }
}
