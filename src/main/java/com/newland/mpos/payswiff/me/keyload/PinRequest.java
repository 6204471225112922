/*
 * Builds the terminal command with code 0x1A 0x16 that asks for a PIN to be encrypted, and
 * describes its reply. The constructor turns a WorkingKey, account data and PIN settings into
 * fields that each carry a position index, a length range and a codec for the protocol layer.
 * createBuilder supplies the builder for the request, and the reply is read into PinResponse. The
 * two nested mappers give the one-byte codes used for the enum fields.
 */
package com.newland.mpos.payswiff.me.keyload;

import com.newland.mpos.payswiff.me.command.PinRequestBuilder;
import com.newland.mpos.payswiff.me.command.codec.BytesCodec;
import com.newland.mpos.payswiff.me.command.codec.IndexCodec;
import com.newland.mpos.payswiff.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mpos.payswiff.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mpos.payswiff.mtype.util.ISOUtils;
import com.newland.mpos.payswiff.mtypex.mapper.EnumMapper;
import com.newland.mpos.payswiff.mtypex.protocol.Command;
import com.newland.mpos.payswiff.mtypex.protocol.CommandBuilder;
import com.newland.mpos.payswiff.mtypex.protocol.CommandField;
import com.newland.mpos.payswiff.mtypex.protocol.CommandResponse;
import com.newland.mpos.payswiff.mtypex.protocol.ResponseEntity;
import com.newland.mpos.payswiff.mtypex.transport.TransportRequest;

import static com.newland.mpos.payswiff.mtypex.protocol.Alignment.RIGHT;

/**
 * pin加密请求
 *
 */
@Command(code = {0x1A,0x16}, responseClass = PinRequest.PinResponse.class)
public class PinRequest extends TransportRequest{

    @CommandField(name = "密钥索引", index = 0,maxLen=1,minLen=1,codec = IndexCodec.class)
    private int keyIndex;

    @CommandField(name = "密钥类型", index = 1, maxLen = 1, minLen = 1, codec = PinManageTypeMapper.class)
    private PinManageType pinManageType;

    @CommandField(name = "主账号指示位", index = 2, maxLen = 1, minLen = 1, codec = AccountInputTypeMapper.class)
    private AccountInputType acctInputType;


    // Fixed at exactly 20 bytes; right alignment and padChar are set so that shorter account data
    // still fills the field.
    @CommandField(name = "主账号/主账号哈希值", index = 3, maxLen = 20,minLen=20,padChar=70,align=com.newland.mpos.payswiff.mtypex.protocol.Alignment.RIGHT, codec = BytesCodec.class)
    private byte[] acctSymbol;

    // At most 24 bytes, and empty when the key is not supplied from outside, so the device then
    // has only keyIndex to select the key.
    @CommandField(name = "密钥", index = 4, maxLen = 24, codec = BytesCodec.class)
    private byte[] wkBody;

    @CommandField(name = "输入密码的最大长度", index = 5,maxLen=1,minLen=1,codec = IndexCodec.class)
    private int inputMaxLen;

    // Must be exactly 10 bytes; right alignment applies when the value is shorter.
    @CommandField(name = "加密附加输入", index = 6,maxLen=10,minLen=10, align = RIGHT, codec = BytesCodec.class)
    private byte[] pinPadding;

    @CommandField(name = "输入密码", index = 7, maxLen = 14, codec = BytesCodec.class)
    private byte[] pin;


    public PinRequest(WorkingKey workingKey, PinManageType pinManageType, AccountInputType acctInputType, String acctSymbol,byte[] pinblockKey,
                      int inputMaxLen, byte[]  pinPadding, byte[]  pin){
        // The index is sent in both branches; only the key body differs.
        if (workingKey.isUsingOutWK())
        {
            this.keyIndex = workingKey.getIndex();
            this.wkBody = workingKey.getWk();
        }
        else
        {
            this.keyIndex = workingKey.getIndex();
            this.wkBody = new byte[0];
        }

        this.pinManageType = pinManageType;
        this.acctInputType = acctInputType;
        // A hash is given as hex text and decoded, so "0A1B" becomes two bytes; the other four
        // accepted types send the string's bytes in the platform charset. acctSymbol must be
        // non-null for all five, and any other type fails with DeviceRTException code -100.
        if (acctInputType == AccountInputType.USE_ACCOUNT)
            this.acctSymbol = acctSymbol.getBytes();
        else if (acctInputType == AccountInputType.USE_ACCT_HASH)
            this.acctSymbol = ISOUtils.hex2byte(acctSymbol);
        else if (acctInputType == AccountInputType.UNUSE_ACCOUNT)
            this.acctSymbol = acctSymbol.getBytes();
        else if (acctInputType == AccountInputType.THREE_DIMENSIONS)
            this.acctSymbol = acctSymbol.getBytes();
        else if (acctInputType == AccountInputType.PINBLOCK)
            this.acctSymbol = acctSymbol.getBytes();
        else
            throw new DeviceRTException(-100, "not support account input type!");
        // These are stored as given; their length limits come only from the field annotations.
        this.inputMaxLen = inputMaxLen;
        this.pinPadding = pinPadding;
        this.pin = pin;
    }


    @Override
    public CommandBuilder createBuilder() {
        // A new PinRequestBuilder is returned on each call.
        return new PinRequestBuilder();
    }

    // The reply is read in index order: one status byte, an 8-byte encrypted pinblock, then a
    // 10-byte KSN. The getters return the stored arrays themselves, so a caller who changes one
    // changes the response.
    @ResponseEntity
    public static class PinResponse extends CommandResponse{

        @CommandField(name = "读卡响应状态",index = 0,maxLen=1,minLen=1, codec = BytesCodec.class)
        private byte[] readcardstatus;

        @CommandField(name = "加密后的pinblock",index=1,maxLen = 8,minLen=8,codec = BytesCodec.class)
        private byte[] pinblock;

        @CommandField(name = "KSN", index = 2,maxLen=10,minLen=10,codec = BytesCodec.class)
        private byte[] ksn;

        public byte[] getReadCardStatus()
        {
            return readcardstatus;
        }
        public byte[] getPinblock()
        {
            return pinblock;
        }

        public byte[] getKsn()
        {
            return ksn;
        }
    }


    // Passes three one-byte codes, 0, 1 and 2, for the PinManageType constants.
    public static class PinManageTypeMapper extends EnumMapper
    {
        public PinManageTypeMapper()
        {
            super(PinManageType.class, new byte[][] { new byte[] { 0 }, new byte[] { 1 }, new byte[] { 2 } });
        }

    }

    // Passes six one-byte codes, 0 to 5, for the AccountInputType constants, one more than the
    // five types the constructor accepts.
    public static class AccountInputTypeMapper extends EnumMapper
    {
        public AccountInputTypeMapper()
        {
            super(AccountInputType.class, new byte[][] { new byte[] { 0 }, new byte[] { 1 }, new byte[] { 2 },
                new byte[] { 3 }, new byte[] { 4 }, new byte[] { 5 } });
        }

    }
}
