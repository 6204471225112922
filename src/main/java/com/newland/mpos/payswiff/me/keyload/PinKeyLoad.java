/*
 * Defines the PIN key load request as a fixed sequence of eight fields, from key management type
 * to timeout, and a reply holding a numeric answer code and signature bytes. The constructor is
 * the only place the request fields are set. The annotations give each field its position, length
 * limits and codec; these drive how the request is encoded and how the reply is decoded into
 * PinKeyResponse. Fixed-length fields, such as the 8-byte random and the 12-byte flow id, must be
 * supplied at exactly those sizes.
 */
package com.newland.mpos.payswiff.me.keyload;

import com.newland.mpos.payswiff.me.protocol.codec.AlgorithmCodec;
import com.newland.mpos.payswiff.me.protocol.codec.BytesCodec;
import com.newland.mpos.payswiff.me.protocol.codec.IndexCodec;
import com.newland.mpos.payswiff.me.protocol.codec.ResultCodeCodec;
import com.newland.mpos.payswiff.me.protocol.codec.TimeoutCodec;
import com.newland.mpos.payswiff.mtype.module.common.pin.PinManageType;
import com.newland.mpos.payswiff.mtype.module.common.pin.Timeout;
import com.newland.mpos.payswiff.mtypex.codec.EnumCodec;
import com.newland.mpos.payswiff.mtypex.instruction.BaseResponse;
import com.newland.mpos.payswiff.mtypex.instruction.Instruction;
import com.newland.mpos.payswiff.mtypex.instruction.InstructionField;
import com.newland.mpos.payswiff.mtypex.instruction.InstructionResponse;
import com.newland.mpos.payswiff.mtypex.request.BaseRequest;

/**
 * pin密钥加载请求／应答.
 */
@Instruction (commandCode = {0x1a, 0x1b}, responseClass = PinKeyLoad.PinKeyResponse.class)
public class PinKeyLoad extends BaseRequest {

    // The MKSK default and the 0xff algorithm default below are always replaced, because the only
    // constructor assigns both fields; even a null pinManageType argument overwrites MKSK.
    @InstructionField (description = "密钥类型", index = 0x00, maxLength = 1, minLength = 1, codec = PinManageTypeSpec.class)
    private PinManageType pinManageType = PinManageType.MKSK;

    @InstructionField (description = "加密算法标识", index = 0x01, maxLength = 1, minLength = 1, codec = AlgorithmCodec.class)
    private byte encryptAlgorithm = (byte) 0xff;

    @InstructionField (description = "密钥索引", index = 0x02, maxLength = 1, minLength = 1, codec = IndexCodec.class)
    private int keyIndex;

    // The key is variable length up to 24 bytes, unlike the fixed-size random, flow id and key
    // elements fields that follow.
    @InstructionField (description = "密钥", index = 0x03, maxLength = 24, codec = BytesCodec.class)
    private byte[] key;

    @InstructionField (description = "随机数", index = 0x04, maxLength = 8, minLength = 8, codec = BytesCodec.class)
    private byte[] random;

    @InstructionField (description = "平台流水号", index = 0x05, maxLength = 12, minLength = 12, codec = BytesCodec.class)
    private byte[] flowId;

    @InstructionField (description = "签名关键要素", index = 0x06, maxLength = 8, minLength = 8, codec = BytesCodec.class)
    private byte[] keyElements;

    @InstructionField (description = "超时时间", index = 0x07, maxLength = 2, minLength = 2, codec = TimeoutCodec.class)
    private Timeout timeout;

    // Stores every argument as given and keeps the arrays by reference, so changing an array after
    // construction changes what gets encoded.
    public PinKeyLoad(PinManageType pinManageType, byte encryptAlgorithm, int keyIndex, byte[] key, byte[] random,
                      byte[] flowId, byte[] keyElements, Timeout timeout) {
        this.pinManageType = pinManageType;
        this.encryptAlgorithm = encryptAlgorithm;
        this.keyIndex = keyIndex;
        this.key = key;
        this.random = random;
        this.flowId = flowId;
        this.keyElements = keyElements;
        this.timeout = timeout;
    }

    @InstructionResponse
    public static class PinKeyResponse extends BaseResponse {
        /**
         * The answer code is two bytes on the wire but is exposed as an int through
         * ResultCodeCodec.
         */
        @InstructionField (description = "电子签名结果应答码", index = 0x00, maxLength = 2, minLength = 2, codec = ResultCodeCodec.class)
        private int answerCode;

        @InstructionField (description = "签名数据", index = 0x01, maxLength = 2048, codec = BytesCodec.class)
        byte[] signature;

        public byte[] getSignature() {
            return signature;
        }

        public int getAnswerCode() {
            return answerCode;
        }
    }

    // Pairs PinManageType with three one-byte codes for the one-byte key type field.
    public static class PinManageTypeSpec extends EnumCodec {

        public PinManageTypeSpec() {
            super(PinManageType.class, new byte[][] {{0x00}, {0x01}, {0x02}});
        }
    }
}
