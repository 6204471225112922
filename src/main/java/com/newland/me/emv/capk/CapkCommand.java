/*
 * Builds the 0x1C 0x01 device command that manages EMV CA public keys. Static factories pick an
 * operation code, pack a CAPublicKey (or take pre-packed bytes) into the payload with a shared
 * EmvPackager, and record the working mode. The annotated fields carry index 0, 1 and 2 for the
 * operation code, the payload (capped at 1024 bytes) and the working mode. The nested response
 * holds the returned bytes and unpacks them into one key or a list of keys. The nested codec gives
 * the working mode its one-byte form and is reused by EmvDataCommand.
 */
package com.newland.me.emv.capk;

import com.newland.me.module.codec.ByteArrayFieldCodec;
import com.newland.me.module.codec.IntFieldCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.EnumFieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandSpec;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * 公钥维护指令码
 *
 */
@CommandSpec(code = {0x1C, 0x01}, responseClass = CapkCommand.CapkResponse.class)
public class CapkCommand extends AbstractCommand {
    // Shared by every factory and by CapkResponse, so outgoing payloads and incoming replies go
    // through the same packager.
    private static final EmvPackager packager = ISOUtils.newEmvPackager();
    // Operation codes sent as the one-byte first field; each factory passes one of them, and
    // addCapk and addPackedCapk both use code 2.
    private static final int OPERATECODE_CLEARALL = 1;
    private static final int OPERATECODE_ADDCAPK = 2;
    private static final int OPERATECODE_DELCAPK = 3;
    private static final int OPERATECODE_FETCH_ALL_CAPK = 4;
    private static final int OPERATECODE_FETCH_ONE_CAPK = 5;

    @InstructionField(description = "\u64cd\u4f5c\u7801", index = 0, maxLength = 1, fixedLength = 1, codec = IntFieldCodec.class)
    private int operateCode;

    @InstructionField(description = "\u53c2\u6570", index = 1, maxLength = 1024, codec = ByteArrayFieldCodec.class)
    private byte[] pkPayload;

    @InstructionField(description = "\u6807\u8bc6", index = 2, maxLength = 1, fixedLength = 1, codec = CapkCommand.WorkingModeCodec.class)
    private EmvWorkingMode emvAlgorithmType;

    /**
     * 构造方法，请使用静态方法
     *
     * @param operateCode
     * @param pkPayload
     * @see CapkCommand#fetchAllCapk(EmvWorkingMode)
     * @see CapkCommand#clearCapk(EmvWorkingMode, byte[])
     * @see CapkCommand#deleteCapk(EmvWorkingMode, byte[], int)
     * @see CapkCommand#addCapk(EmvWorkingMode, byte[], CAPublicKey)
     */
    protected CapkCommand(EmvWorkingMode emvAlgorithmType, int operateCode, byte[] pkPayload) {
        this.operateCode = operateCode;
        this.pkPayload = pkPayload;
        this.emvAlgorithmType = emvAlgorithmType;
    }

    /**
     * 读取当前设备内的所有CAPK
     *
     * @return 返回CAPK维护命令
     */
    public static CapkCommand fetchAllCapk(EmvWorkingMode emvAlgorithmType) {
        // No key is packed for this operation, so the payload field is left null.
        return new CapkCommand(emvAlgorithmType, OPERATECODE_FETCH_ALL_CAPK, null);
    }

    /**
     * 清空指定rid下的所有公钥信息
     *
     * @param rid Register ID 注册应用商ID
     * @return 返回CAPK维护命令
     */
    public static CapkCommand clearCapk(EmvWorkingMode emvAlgorithmType, byte[] rid) {
        // Only the rid is set on the fresh key, so the packed payload identifies keys by rid alone
        // for the clear operation.
        CAPublicKey key = newCapkKey();
        key.setRid(rid);
        return new CapkCommand(emvAlgorithmType, OPERATECODE_CLEARALL, packager.pack(key));
    }

    /**
     * 删除指定rid和index的公钥
     *
     * @param rid   Register ID 注册应用商ID
     * @param index 公钥的Key Index
     * @return 返回CAPK维护命令
     */
    public static CapkCommand deleteCapk(EmvWorkingMode emvAlgorithmType, byte[] rid, int index) {
        // The rid and index together select a single key; fetchOneCapk packs the same two values
        // but sends code 5 instead of 3.
        CAPublicKey key = newCapkKey();
        key.setRid(rid);
        key.setIndex(index);
        byte[] payload = packager.pack(key);
        return new CapkCommand(emvAlgorithmType, OPERATECODE_DELCAPK, payload);
    }

    /**
     * 向pos添加一个公钥
     *
     * @param rid       Register ID 注册应用商ID
     * @param publicKey 公钥
     * @return 返回CAPK维护命令
     */
    public static CapkCommand addCapk(EmvWorkingMode emvAlgorithmType, byte[] rid, CAPublicKey publicKey) {
        // Sets the rid on the caller's own key object, so the instance passed in is changed before
        // it is packed.
        publicKey.setRid(rid);
        byte[] payload = packager.pack(publicKey);
        return new CapkCommand(emvAlgorithmType, OPERATECODE_ADDCAPK, payload);
    }

    /**
     * 以已打包的公钥数据向pos添加公钥
     *
     * @param packData 已打包的公钥数据
     * @return 返回CAPK维护命令
     */
    public static CapkCommand addPackedCapk(EmvWorkingMode emvAlgorithmType, byte[] packData) {
        // packData skips the packager and is sent as given, so it must already be in the
        // packager's format and within the 1024-byte field limit.
        return new CapkCommand(emvAlgorithmType, OPERATECODE_ADDCAPK, packData);
    }

    /**
     * 获取一个pos里面的公钥
     *
     * @param rid   Register ID 注册应用商ID
     * @param index 公钥的Key Index
     * @return 返回CAPK维护命令
     */
    public static CapkCommand fetchOneCapk(EmvWorkingMode emvAlgorithmType, byte[] rid, int index) {
        CAPublicKey key = newCapkKey();
        key.setRid(rid);
        key.setIndex(index);
        byte[] payload = packager.pack(key);
        return new CapkCommand(emvAlgorithmType, OPERATECODE_FETCH_ONE_CAPK, payload);
    }

    // Creates an empty CAPublicKey through reflection; setAccessible lets the no-argument
    // constructor be called even if it is not public, and any reflective failure is rethrown as
    // DeviceInvokeException.
    private static CAPublicKey newCapkKey() {
        try {
            Constructor<CAPublicKey> constructor = CAPublicKey.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DeviceInvokeException("failed to create new instance of : CAPublicKey!");
        }
    }

    @ResponseEntity
    public static final class CapkResponse extends AbstractResponse {

        /**
         * Raw reply bytes of up to 3096; both getters decode them again on every call instead of
         * caching a result.
         */
        @InstructionField(description = "\u4ea4\u6613\u76f8\u5173\u6570\u636e", index = 0, maxLength = 3096, codec = ByteArrayFieldCodec.class)
        private byte[] transData;


        public CAPublicKey getCapPublicKey() {
            // Decodes transData as a single CAPublicKey.
            return packager.unpack(transData, CAPublicKey.class, null);
        }

        public List<CAPublicKey> getCapPublicKeys() {
            // Decodes transData as a list of keys, passing 0x02 to unpackList unchanged.
            return packager.unpackList(transData, CAPublicKey.class, 0x02);
        }

    }

    public static class WorkingModeCodec extends EnumFieldCodec {

        public WorkingModeCodec() {
            // Gives EnumFieldCodec the EmvWorkingMode class and three one-byte codes, 0, 1 and 2,
            // for the one-byte mode field.
            super(EmvWorkingMode.class, new byte[][]{new byte[]{0}, new byte[]{1}, new byte[]{2}});
        }
    }

}
