/*
 * Builds a DUKPT key load request and declares the reply it is answered with. The request payload
 * is a key-mode byte followed by one length-prefixed data block, which each constructor assembles
 * itself. The annotations then give each field a codec and a position, and tie the request to its
 * two-byte command code and its response class. The reply carries an answer code typed as
 * LoadDukptResultCode and a variable-length check value.
 */
package com.newland.mpos.payswiff.me.keyload;

import com.newland.mpos.payswiff.me.protocol.codec.BytesCodec;
import com.newland.mpos.payswiff.mtype.module.common.pin.DukptKeyType;
import com.newland.mpos.payswiff.mtype.module.common.pin.LoadDukptResultCode;
import com.newland.mpos.payswiff.mtype.util.ISOUtils;
import com.newland.mpos.payswiff.mtypex.codec.EnumCodec;
import com.newland.mpos.payswiff.mtypex.instruction.BaseResponse;
import com.newland.mpos.payswiff.mtypex.instruction.Instruction;
import com.newland.mpos.payswiff.mtypex.instruction.InstructionField;
import com.newland.mpos.payswiff.mtypex.instruction.InstructionResponse;
import com.newland.mpos.payswiff.mtypex.request.BaseRequest;

/**
 * dukpt密钥加载请求／应答
 */
@Instruction (commandCode = {0x1a, 0x1e}, responseClass = DukptKeyLoad.DukptLoadResponse.class)
public class DukptKeyLoad extends BaseRequest {
    @InstructionField (description = "Key模式", index = 0x00, maxLength = 1, minLength = 1, codec = DukptKeyTypeSpec.class)
    private DukptKeyType keytype;

    @InstructionField (description = "密钥数据", index = 0x01, maxLength = 2048, codec = BytesCodec.class)
    private byte[] data;


    // Lays out data as work index, key id, key index, a two-byte BCD length, then the key bytes,
    // so data is always five bytes longer than keydata; the key mode is forced to _01. For a
    // 16-byte key the length text is "0016", which becomes the bytes 0x00 0x16 and gives a 21-byte
    // block. A null keydata throws NullPointerException when its length is read.
    public DukptKeyLoad(byte workindex, byte keyId, byte keyindex, byte[] keydata) {
        keytype = DukptKeyType._01;
        data = new byte[keydata.length + 5];
        data[0] = workindex;
        data[1] = keyId;
        data[2] = keyindex;
        // key data length as two BCD bytes, followed by the key data
        byte[] leninfo = ISOUtils.str2bcd(ISOUtils.padleft(keydata.length + "", 4, '0'), true);
        data[3] = leninfo[0];
        data[4] = leninfo[1];
        System.arraycopy(keydata, 0, data, 5, keydata.length);

    }

    // Uses the same length prefix without the three index bytes, so data is keydata plus two
    // bytes. With data declared at most 2048 bytes, keydata can be up to 2046 bytes here and up to
    // 2043 bytes in the other constructor.
    public DukptKeyLoad(DukptKeyType keytype, byte[] keydata) {
        this.keytype = keytype;
        data = new byte[keydata.length + 2];
        byte[] leninfo = ISOUtils.str2bcd(ISOUtils.padleft(keydata.length + "", 4, '0'), true);
        data[0] = leninfo[0];
        data[1] = leninfo[1];
        System.arraycopy(keydata, 0, data, 2, keydata.length);
    }

    @InstructionResponse
    public static class DukptLoadResponse extends BaseResponse {
        @InstructionField (description = "应答码", index = 0X00, maxLength = 2, minLength = 2, codec = ResultCodeSpec.class)
        private LoadDukptResultCode answerCode;

        @InstructionField (description = "Checkvalue", index = 0X01, maxLength = 1024, codec = BytesCodec.class)
        private byte[] checkValue;

        public LoadDukptResultCode getAnswerCode() {
            return answerCode;
        }

        public byte[] getCheckValue() {
            return checkValue;
        }

        /**
         * Pairs LoadDukptResultCode with a table of seven two-byte codes, matching the fixed
         * two-byte answer field.
         */
        public static class ResultCodeSpec extends EnumCodec {
            public ResultCodeSpec() {
                super(LoadDukptResultCode.class, new byte[][] {{0x30, 0x30}, {0x30, 0x32}, {0x34, 0x31},
                        {0x34, 0x32}, {0x34, 0x33}, {0x34, 0x34}, {0x34, 0x35}});
            }
        }
    }

    public static class DukptKeyTypeSpec extends EnumCodec {
        public DukptKeyTypeSpec() {
            super(DukptKeyType.class, new byte[][] {{0x01}, {0x02}, {0x03}, {0x04}, {0x05}, {0x06}});
        }
    }

}
