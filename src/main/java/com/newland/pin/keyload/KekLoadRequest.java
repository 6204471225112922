/*
 * Builds the request for the instruction with command bytes 0x1A 0x02, which carries key data
 * together with its indexes, check value and optional initial vector. It also defines the response
 * type and a codec for the first field. Fields are ordered by their annotation index from 0 to 5.
 * The response class named in the command annotation receives a two-byte answer code and a
 * six-byte check value. The two constructors differ only in whether cbcInit is set; the
 * five-argument one leaves it null.
 */
package com.newland.pin.keyload;

import com.newland.driver.protocol.codec.AsciiStringCodec;
import com.newland.driver.protocol.codec.ByteArrayCodec;
import com.newland.driver.protocol.codec.IntCodec;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtypex.codec.EnumMappingCodec;
import com.newland.mtypex.instruction.AbstractInstructionResponse;
import com.newland.mtypex.instruction.FieldAlignment;
import com.newland.mtypex.instruction.InstructionCommand;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.InstructionResponse;
import com.newland.mtypex.request.AbstractInstructionRequest;

@InstructionCommand(code = {0x1A, 0x02},
        responseClass = KekLoadRequest.KekLoadResponse.class)

public class KekLoadRequest extends AbstractInstructionRequest {

    // Encoded through KekUsingTypeMapping as exactly one byte, since minLen and maxLen are both 1.
    @InstructionField(name = "KEKIndex", index = 0, maxLen = 1, minLen = 1, codec = KekUsingTypeMapping.class)

    private KekUsingType KEKIndex;

    @InstructionField(name = "主密钥索引", index = 1, maxLen = 1, minLen = 1, codec = IntCodec.class)
    private int mainKeyIndex;

    // No minLen is declared, so the key data may be anywhere up to 1024 bytes.
    @InstructionField(name = "密钥数据", index = 2, maxLen = 1024, codec = ByteArrayCodec.class)

    private byte[] data;

    @InstructionField(name = "主密钥索引[作为传输密钥]", index = 3, maxLen = 1, minLen = 1, codec = IntCodec.class)
    private int transportKeyIndex;

    // Declared with a maximum of eight bytes, padding byte 0x30 and RIGHT alignment.
    @InstructionField(name = "检验值", index = 4, maxLen = 8, padding = 0x30, alignment = FieldAlignment.RIGHT, codec = ByteArrayCodec.class)

    private byte[] checkValue;

    @InstructionField(name = "初始向量", index = 5, maxLen = 16, codec = ByteArrayCodec.class)
    private byte[] cbcInit;


    // cbcInit is not assigned here, so the field at index 5 stays null.
    public KekLoadRequest(KekUsingType KEKIndex, int mainKeyIndex,
                          byte[] data, byte[] checkValue, int transportKeyIndex) {
        this.KEKIndex = KEKIndex;
        this.mainKeyIndex = mainKeyIndex;
        this.data = data;
        this.transportKeyIndex = transportKeyIndex;
        this.checkValue = checkValue;
    }
    
    // Same as the five-argument constructor, but it also stores the initial vector for field index
    // 5.
    public KekLoadRequest(KekUsingType KEKIndex, int mainKeyIndex,
            byte[] data, byte[] checkValue, int transportKeyIndex, byte[] cbcInit) {
	this.KEKIndex = KEKIndex;
	this.mainKeyIndex = mainKeyIndex;
	this.data = data;
	this.transportKeyIndex = transportKeyIndex;
	this.checkValue = checkValue;
	this.cbcInit=cbcInit;
}


    @InstructionResponse
    public static class KekLoadResponse extends AbstractInstructionResponse {

        /**
         * The answer code is kept as a two-character ASCII string rather than mapped to an enum.
         */
        @InstructionField(name = "应答码", index = 0, maxLen = 2, minLen = 2, codec = AsciiStringCodec.class)
        private String answerCode;

        /**
         * Fixed at exactly six bytes in the response, unlike the request's eight-byte maximum.
         */
        @InstructionField(name = "Checkvalue", index = 1, maxLen = 6, minLen = 6, codec = ByteArrayCodec.class)
        private byte[] checkValue;

        public KekLoadResponse() {
        }

        public String getAnswerCode() {
            return answerCode;
        }

        public byte[] getCheckValue() {
            return checkValue;
        }
    }


    // Supplies fourteen single-byte codes, 0x01 to 0x07 and 0x11 to 0x17, to EnumMappingCodec
    // along with KekUsingType, so that KEKIndex travels as one byte.
    public static class KekUsingTypeMapping extends EnumMappingCodec {

        public KekUsingTypeMapping() {
            super(KekUsingType.class, new byte[][]{
            		
                    { 0x01 },
                    { 0x02 },
                    { 0x03 },
                    { 0x04 },
                    { 0x05 },
                    { 0x06 },
                    { 0x07 },
                    { 0x11 },
                    { 0x12 },
                    { 0x13 },
                    { 0x14 },
                    { 0x15 },
                    { 0x16 },
                    { 0x17 },                    
                    });

        }
    }


}
