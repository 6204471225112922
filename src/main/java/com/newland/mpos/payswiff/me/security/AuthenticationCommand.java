/*
 * Builds an identity-authentication request under code 0xF1 0x04 from an operation type, a data
 * mode, a requested return length, a key index and three byte arrays. The arrays are a work key of
 * up to 32 bytes and authentication data and a random number of up to 256 bytes each. The
 * constructor turns the two enums into one-byte codes through switch statements and stores
 * everything else unchanged. The reply carries a two-byte result code, mapped to
 * AuthenticationResult.ResultCode, followed by up to 256 bytes of result data.
 */
package com.newland.mpos.payswiff.me.security;

import com.newland.mpos.payswiff.me.instruction.serializer.ByteArraySerializer;
import com.newland.mpos.payswiff.me.instruction.serializer.ByteSerializer;
import com.newland.mpos.payswiff.me.instruction.serializer.IntSerializer;
import com.newland.mpos.payswiff.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mpos.payswiff.mtypex.command.AbstractCommand;
import com.newland.mpos.payswiff.mtypex.protocol.AbstractResponse;
import com.newland.mpos.payswiff.mtypex.protocol.CommandSpec;
import com.newland.mpos.payswiff.mtypex.protocol.InstructionField;
import com.newland.mpos.payswiff.mtypex.protocol.ResponseEntity;
import com.newland.mpos.payswiff.mtypex.serializer.EnumMappingSerializer;

/**
 * 鉴别身份命令。
 *
 */
@CommandSpec(code = {(byte) 0xF1, 0x04},response = AuthenticationCommand.AuthenticationResponse.class)
public class AuthenticationCommand extends AbstractCommand {

    @InstructionField(name = "认证类型", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteSerializer.class)
    private byte authType;

    @InstructionField(name = "数据模式", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteSerializer.class)
    private byte authDataMode;

    @InstructionField(name = "返回数据长度", index = 2, maxLength = 1 ,fixedLength = 1, serializer = IntSerializer.class)
    private int returnDataLen;

    @InstructionField(name = "密钥索引", index = 3, maxLength = 1, fixedLength = 1, serializer = IntSerializer.class)
    private int keyIndex;

    @InstructionField(name = "工作密钥", index = 4, maxLength = 32, serializer = ByteArraySerializer.class)
    private byte[] workKey;

    @InstructionField(name = "认证数据", index = 5, maxLength = 256, serializer = ByteArraySerializer.class)
    private byte[] authData;

    @InstructionField(name = "随机数", index = 6, maxLength = 256, serializer = ByteArraySerializer.class)
    private byte[] randomNum;


    // A null authType or authDataMode throws NullPointerException at its switch, as Java does for
    // a switch on a null enum; the mode is checked only after the type has been accepted.
    public AuthenticationCommand(AuthenticationType authType, AuthDataMode authDataMode,
                                 int returnDataLen, int keyIndex,
                                 byte[] workKey, byte[] authData, byte[] randomNum) {
        // MAKE_DATA becomes 1 and CHECK_DATA becomes 2, and any other constant throws
        // DeviceInvokeException; for example new AuthenticationCommand(MAKE_DATA, PUBLIC_KEY, ...)
        // sends type 1 and mode 2.
        switch (authType) {
            case MAKE_DATA:
                this.authType = 0x01;
                break;
            case CHECK_DATA:
                this.authType = 0x02;
                break;
            default:
                throw new DeviceInvokeException("illegal argument!" + authType);
        }

        // ECB_TDES, PUBLIC_KEY and PRIVATE_KEY become 1, 2 and 3; any other constant throws
        // DeviceInvokeException.
        switch (authDataMode) {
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
                throw new DeviceInvokeException("illegal argument!" + authType);

        }
        // These are stored as given; the annotations declare one byte for each int and a maximum
        // of 32 or 256 bytes for each array.
        this.returnDataLen = returnDataLen;
        this.keyIndex = keyIndex;
        this.workKey = workKey;
        this.authData = authData;
        this.randomNum = randomNum;
    }


    @ResponseEntity
    public static class AuthenticationResponse extends AbstractResponse {

        @InstructionField(name = "认证结果", index = 0, maxLength = 2, fixedLength = 2, serializer = AuthenticationResultCodeMapping.class)
        private AuthenticationResult.ResultCode resultCode;

        @InstructionField(name = "认证数据", index = 1, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] resultData;

        public AuthenticationResult.ResultCode getResultCode() {
            return resultCode;
        }
        public byte[] getResultData(){
            return resultData;
        }

    }

    // Six rows of two ASCII digits each, pairing reply codes with AuthenticationResult.ResultCode;
    // PublicKeyAuthCommand uses an identical table.
    public static class AuthenticationResultCodeMapping extends EnumMappingSerializer {
        public AuthenticationResultCodeMapping() {
            super(AuthenticationResult.ResultCode.class, new byte[][] {
                    {'0','0'},{'0','2'},{'4','1'},{'4','3'},{'4','5'},{'4','7'}
            });

        }
    }

}
