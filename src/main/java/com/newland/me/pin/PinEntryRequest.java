/*
 * Builds the PIN entry command sent under command code 0x1a 0x16 and decodes its reply. The
 * constructor fills the annotated fields from a WorkingKey, a key management type and an account
 * given in one of several input forms. The response class hands back the returned bytes unchanged.
 * createCodec supplies PinEntryRequestCodec for encoding, and AccountInputTypeCodec supplies the
 * byte codes for the account indicator field.
 */
package com.newland.me.pin;

import com.newland.me.cmd.PinEntryRequestCodec;
import com.newland.me.cmd.codec.ByteArrayFieldCodec;
import com.newland.me.cmd.codec.IntFieldCodec;
import com.newland.me.cmd.codec.KeyManageTypeCodec;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.EnumFieldCodec;
import com.newland.mtypex.command.CodecCommand;
import com.newland.mtypex.protocol.CommandCodec;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandMapping;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.PadDirection;
import com.newland.mtypex.protocol.ResponseMarker;

/**
 * PIN entry request. The working key body is only sent when an external
 * working key is used; the response carries the read card status, the
 * encrypted pinblock and the KSN.
 */
@CommandMapping(value = {0x1a, 0x16}, response = PinEntryRequest.PinEntryResponse.class)
public class PinEntryRequest extends CodecCommand {
    @CommandField(name = "密钥索引", index = 0, maxLength = 1, minLength = 1, codec = IntFieldCodec.class)
    private int keyIndex;
    // Declared second but carries index 4, after the account field at index 3. It holds an empty
    // array when no external working key is in use, and unlike its neighbours its annotation sets
    // no minimum length.
    @CommandField(name = "密钥", index = 4, maxLength = 24, codec = ByteArrayFieldCodec.class)
    private byte[] wkBody;
    @CommandField(name = "密钥类型", index = 1, maxLength = 1, minLength = 1, codec = KeyManageTypeCodec.class)
    private KeyManageType pinManageType;
    @CommandField(name = "主账号指示位", index = 2, maxLength = 1, minLength = 1, codec = AccountInputTypeCodec.class)
    private AccountInputType acctInputType;
    // Annotated as a fixed 20 bytes, right-padded with 0x46. What it holds depends on the input
    // type chosen in the constructor.
    @CommandField(name = "主账号/主账号哈希值", index = 3, maxLength = 20, minLength = 20, padByte = 0x46, padDirection = PadDirection.RIGHT, codec = ByteArrayFieldCodec.class)
    private byte[] acctSymbol;
    @CommandField(name = "输入密码的最大长度", index = 5, maxLength = 1, minLength = 1, codec = IntFieldCodec.class)
    private int inputMaxLen;
    @CommandField(name = "加密附加输入", index = 6, maxLength = 10, minLength = 10, padDirection = PadDirection.RIGHT, codec = ByteArrayFieldCodec.class)
    private byte[] pinPadding;
    
    @CommandField(name = "输入密码", index = 7, maxLength = 14, codec = ByteArrayFieldCodec.class)
    private byte[] pin;
    
    // key is always dereferenced, and so is account for every accepted input type, so a null there
    // fails with NullPointerException. A null inputType matches no branch and reaches the
    // DeviceRTException below.
    public PinEntryRequest(WorkingKey key, KeyManageType keyManageType,
            AccountInputType inputType, String account,
            byte[] pinblockKey, int inputMaxLen, byte[] pinPadding,
            byte[] pinBlock) {
        super();
        // Both branches take the key index. Only an external working key also sends its key body.
        if (key.isUsingOutWK()) {
            this.keyIndex = key.getIndex();
            this.wkBody = key.getWk();
        }
        else {
            this.keyIndex = key.getIndex();
            this.wkBody =  new byte[0];
        }
        this.pinManageType = keyManageType;
        this.acctInputType = inputType;
        if (inputType == AccountInputType.USE_ACCOUNT) {
            this.acctSymbol = account.getBytes();
        }
        else if (inputType == AccountInputType.USE_ACCT_HASH) {
            // A hash arrives as hex text and is converted with ISOUtils.hex2byte. Every other
            // accepted type sends the string's bytes in the platform default charset.
            this.acctSymbol = ISOUtils.hex2byte(account);
        }
        else if(inputType == AccountInputType.UNUSE_ACCOUNT){
        	this.acctSymbol =  account.getBytes();
        }
        else if(inputType == AccountInputType.THREE_DIMENSIONS){
        	this.acctSymbol =  account.getBytes();
        }
        else if(inputType == AccountInputType.PINBLOCK) {
        	this.acctSymbol = account.getBytes();
        }
        else {
            // Reached for any input type outside the five handled above, null included, with error
            // code -100.
            throw new DeviceRTException(-100, "not support account input type!");
        }
        this.inputMaxLen = inputMaxLen;
        this.pinPadding = pinPadding;
        this.pin = pinBlock;
    }
    
    // Maps the account indicator to one byte, passing EnumFieldCodec six codes from 0x00 to 0x05.
    public static class AccountInputTypeCodec extends EnumFieldCodec {
        public AccountInputTypeCodec() {
            super(AccountInputType.class, new byte[][] { { (byte) 0x00 }, { (byte) 0x01 }, { (byte) 0x02 },
                    { (byte) 0x03 }, { (byte) 0x04 }, {(byte) 0x05} });
        }
    }
    
    // The reply fields, in order, are one status byte, an 8-byte encrypted pinblock and a 10-byte
    // KSN. The getters return the stored arrays themselves, so callers share them.
    @ResponseMarker
    public static class PinEntryResponse extends CommandResponse {
        @CommandField(name = "读卡响应状态", index = 0, maxLength = 1, minLength = 1, codec = ByteArrayFieldCodec.class)
        private byte[] readcardstatus;
        @CommandField(name = "加密后的pinblock", index = 1, maxLength = 8, minLength = 8, codec = ByteArrayFieldCodec.class)
        private byte[] pinblock;
        @CommandField(name = "KSN", index = 2, maxLength = 10, minLength = 10, codec = ByteArrayFieldCodec.class)
        private byte[] ksn;
        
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
    
    @Override
    public CommandCodec createCodec() {
        return new PinEntryRequestCodec();
    }

}
