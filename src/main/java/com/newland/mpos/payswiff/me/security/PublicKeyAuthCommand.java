/*
 * Builds a public-key verification request under code 0xF1 0x05 from four one-byte fields: an
 * authentication mode, a public key index, a length for the random number to generate and a main
 * key index. The constructor overwrites every field, including the mode's 0x02 initializer. The
 * reply has the same two-byte result code and up to 256 bytes of data as AuthenticationCommand's
 * reply, plus an eight-byte check value.
 */
package com.newland.mpos.payswiff.me.security;

import com.newland.mpos.payswiff.me.instruction.serializer.ByteArraySerializer;
import com.newland.mpos.payswiff.me.instruction.serializer.ByteSerializer;
import com.newland.mpos.payswiff.me.instruction.serializer.IntSerializer;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mpos.payswiff.mtypex.command.AbstractCommand;
import com.newland.mpos.payswiff.mtypex.protocol.AbstractResponse;
import com.newland.mpos.payswiff.mtypex.protocol.CommandSpec;
import com.newland.mpos.payswiff.mtypex.protocol.InstructionField;
import com.newland.mpos.payswiff.mtypex.protocol.ResponseEntity;
import com.newland.mpos.payswiff.mtypex.serializer.EnumMappingSerializer;

/**
 * 公钥验证命令。
 *
 */
@CommandSpec(code = {(byte) 0xF1, 0x05},response = PublicKeyAuthCommand.PublicKeyAuthResponse.class)
public class PublicKeyAuthCommand extends AbstractCommand {

    // The 0x02 initializer never reaches the request, since the only constructor assigns authType
    // from its argument.
    @InstructionField(name = "认证模式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteSerializer.class)
    private byte authType = (byte) 0x02;

    @InstructionField(name = "公钥索引", index = 1, maxLength = 1, fixedLength = 1, serializer = IntSerializer.class)
    private int pubKeyIndex ;

    @InstructionField(name = "生成的随机数长度", index = 2, maxLength = 1, fixedLength = 1, serializer = IntSerializer.class)
    private int randomLength;

    @InstructionField(name = "主密钥索引", index = 3, maxLength = 1, fixedLength = 1, serializer = IntSerializer.class)
    private int mainKeyIndex;


    // Takes raw values with no mapping or checks; each int goes into a field declared one byte
    // long.
    public PublicKeyAuthCommand(byte authType, int pubKeyIndex, int randomLength, int mainKeyIndex) {
        this.authType = authType;
        this.pubKeyIndex = pubKeyIndex;
        this.randomLength = randomLength;
        this.mainKeyIndex = mainKeyIndex;
    }

    @ResponseEntity
    public static class PublicKeyAuthResponse extends AbstractResponse {

        @InstructionField(name = "认证结果", index = 0, maxLength = 2, fixedLength = 2, serializer = PublicKeyAuthResultCodeMapping.class)
        private AuthenticationResult.ResultCode resultCode;

        @InstructionField(name = "认证数据", index = 1, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] resultData;

        /**
         * Fixed at eight bytes and annotated at index 2, after resultData at index 1.
         */
        @InstructionField(name = "checkValue", index = 2, maxLength = 8, fixedLength = 8, serializer = ByteArraySerializer.class)
        private byte[] checkValue;

        public AuthenticationResult.ResultCode getResultCode() {
            return resultCode;
        }

        public byte[] getResultData(){
            return resultData;
        }

        public byte[] getCheckValue() {
            return checkValue;
        }



    }

    // A separate class holding the same six two-character rows as AuthenticationResultCodeMapping.
    public static class PublicKeyAuthResultCodeMapping extends EnumMappingSerializer {
        public PublicKeyAuthResultCodeMapping() {
            super(AuthenticationResult.ResultCode.class, new byte[][] {
                    {'0','0'},{'0','2'},{'4','1'},{'4','3'},{'4','5'},{'4','7'}
            });

        }
    }

}
