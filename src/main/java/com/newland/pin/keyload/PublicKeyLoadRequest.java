/*
 * Builds the request for command bytes 0x1A 0x18, which sends a public key's type, slot index,
 * length, modulus and exponent, plus a key index and a MAC field. Fields are ordered by annotation
 * index from 0 to 6. The response holds only a two-byte answer code, decoded into
 * LoadPKResultCode. Two nested EnumMappingCodec subclasses hold the byte tables: one encodes the
 * key type and the other decodes the answer code.
 */
package com.newland.pin.keyload;

import com.newland.driver.protocol.codec.BinaryStringCodec;
import com.newland.driver.protocol.codec.ByteArrayCodec;
import com.newland.driver.protocol.codec.IntCodec;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtypex.codec.EnumMappingCodec;
import com.newland.mtypex.instruction.AbstractInstructionResponse;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.AbstractInstructionRequest;

@InstructionCommand(code = {0x1A, 0x18},
        responseClass = PublicKeyLoadRequest.PublicKeyLoadResponse.class)
public class PublicKeyLoadRequest extends AbstractInstructionRequest {

    // Sent as one byte chosen from the three codes in LoadPKTypeMapping.
    @InstructionField(name = "Key模式", index = 0, maxLen = 1, minLen = 1, codec = LoadPKTypeMapping.class)

    private LoadPKType keytype;

    @InstructionField(name = "公钥索引", index = 1, maxLen = 1, minLen = 1, codec = IntCodec.class)

    private int pkIndex;

    // pkLength is a String that BinaryStringCodec writes as exactly two bytes. The caller supplies
    // it, and nothing here derives it from pkModule.
    @InstructionField(name = "公钥长度", index = 2, maxLen = 2, minLen = 2, codec = BinaryStringCodec.class)
    private String pkLength;

    // The modulus and the exponent below each allow up to 1024 bytes and declare no minimum.
    @InstructionField(name = "公钥的Module", index = 3, maxLen = 1024, codec = ByteArrayCodec.class)
    private  byte[] pkModule;

    @InstructionField(name = "公钥的Exponent", index = 4, maxLen = 1024, codec = ByteArrayCodec.class)
    private  byte[] pkExponent;

    // Unlike mainKeyIndex in KekLoadRequest, this index is a raw byte array of at most one byte
    // with no minLen.
    @InstructionField(name = "主密钥索引", index = 5, maxLen = 1, codec = ByteArrayCodec.class)
    private  byte[] index;

    @InstructionField(name = "MAC(预留)", index = 6, maxLen = 8, codec = ByteArrayCodec.class)
    private  byte[] mac;

    // Stores all seven arguments as given, without checking them against the annotated lengths.
    public PublicKeyLoadRequest(LoadPKType keytype, int pkIndex,
                                String pkLength, byte[] pkModule,byte[] pkExponent,byte[] index,byte[] mac) {
        this.keytype = keytype;
        this.pkIndex = pkIndex;
        this.pkLength = pkLength;
        this.pkModule = pkModule;
        this.pkExponent = pkExponent;
        this.index = index;
        this.mac = mac;
    }

    // Lists three codes: 0x02, 0x04 and 0xff. The last one needs a byte cast because 0xff is
    // outside the signed byte range.
    public static class LoadPKTypeMapping extends EnumMappingCodec {

        public LoadPKTypeMapping() {
            super(LoadPKType.class, new byte[][]{
                    // 声明映射关系
                    { 0x02 },
                    { 0x04 },
                    { (byte) 0xff },
            });

        }

    }

    @InstructionResponse
    public static class PublicKeyLoadResponse extends AbstractInstructionResponse {

        /**
         * Read as exactly two bytes and mapped to an enum, instead of being kept as text like the
         * answer code in KekLoadResponse.
         */
        @InstructionField(name = "应答码", index = 0, maxLen = 2, minLen = 2, codec = LoadPKResultCodeMapping.class)

        private LoadPKResultCode resultCode;

        public LoadPKResultCode getResultCode() {
            return resultCode;
        }

        /**
         * Holds seven rows of two ASCII characters each, "00", "02" and "41" through "45", so
         * every row matches the two-byte answer field.
         */
        public static class LoadPKResultCodeMapping extends EnumMappingCodec {
            public LoadPKResultCodeMapping() {
                super(LoadPKResultCode.class, new byte[][]{
                        // 声明映射关系
                        {'0', '0'},
                        {'0', '2'},
                        { '4', '1'},
                        { '4', '2'},
                        { '4', '3'},
                        {'4', '4'},
                        {'4', '5'}
                });

            }
        }

    }
}
