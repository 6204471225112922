/*
 * Builds the terminal instruction, code 0x1c 0x01, that clears, adds, deletes or fetches EMV CA
 * public keys. Each static factory picks an operation code and usually packs a CAPublicKey that
 * holds only a RID, and sometimes an index, into the payload through one shared EmvPackager. The
 * framework then encodes the three annotated fields in index order. CapkResponse turns the
 * returned bytes back into one key or a list, using the same packager.
 */
package com.newland.emv.request;

import com.newland.device.common.codec.ByteArrayCodec;
import com.newland.device.common.codec.IntCodec;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.EnumCodec;
import com.newland.mtypex.instruction.AbstractResponse;
import com.newland.mtypex.instruction.InstructionEntity;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseEntity;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.request.AbstractRequest;

import java.lang.reflect.Constructor;
import java.util.List;

@InstructionEntity(code = {0x1c, 0x01}, response = CapkRequest.CapkResponse.class)
public class CapkRequest extends AbstractRequest {
    private static final int OPERATECODE_CLEARALL = 0x01;
    private static final int OPERATECODE_ADDCAPK = 0x02;
    private static final int OPERATECODE_DELCAPK = 0x03;
    private static final int OPERATECODE_FETCH_ALL_CAPK = 0x04;
    private static final int OPERATECODE_FETCH_ONE_CAPK = 0x05;

    // Static and shared, so requests and CapkResponse pack and unpack keys with the same packager
    // instance.
    private static final EmvPackager packager = ISOUtils.newEmvPackager();

    @InstructionField(name = "操作码", index = 0, maxLen = 1, fixedLen = 1, codec = IntCodec.class)
    private int operateCode;

    // Holds packed CAPublicKey bytes of up to 1024 bytes; it stays null for fetchAllCapk.
    @InstructionField(name = "参数", index = 1, maxLen = 1024, codec = ByteArrayCodec.class)
    private byte[] pkPayload;

    @InstructionField(name = "标识", index = 2, maxLen = 1, fixedLen = 1, codec = WorkingModeCodec.class)
    private EmvWorkingMode emvAlgorithmType;


    protected CapkRequest(EmvWorkingMode emvAlgorithmType, int operateCode, byte[] pkPayload) {
        this.operateCode = operateCode;
        this.pkPayload = pkPayload;
        this.emvAlgorithmType = emvAlgorithmType;
    }

    public static CapkRequest fetchAllCapk(EmvWorkingMode emvWorkingMode) {
        // The request names no key, so it carries no payload.
        return new CapkRequest(emvWorkingMode, OPERATECODE_FETCH_ALL_CAPK, null);
    }

    public static CapkRequest clearCapk(EmvWorkingMode emvWorkingMode, byte[] rid) {
        // The key object carries only the RID, which selects the keys to clear under that RID.
        CAPublicKey ca = createCapk();
        ca.setRid(rid);
        byte[] pkPayload = packager.pack(ca);
        return new CapkRequest(emvWorkingMode, OPERATECODE_CLEARALL, pkPayload);
    }

    // Identifies a single key by RID plus index; fetchOneCapk packs the same pair under a
    // different operation code.
    public static CapkRequest deleteCapk(EmvWorkingMode emvWorkingMode, byte[] rid, int key_index) {
        CAPublicKey ca = createCapk();
        ca.setRid(rid);
        ca.setIndex(key_index);
        byte[] pkPayload = packager.pack(ca);
        return new CapkRequest(emvWorkingMode, OPERATECODE_DELCAPK, pkPayload);
    }

    public static CapkRequest addCapk(EmvWorkingMode emvWorkingMode, byte[] rid, CAPublicKey capk) {
        // Overwrites the RID on the caller's own CAPublicKey object before packing it, so the
        // caller sees the change.
        capk.setRid(rid);
        byte[] pkPayload = packager.pack(capk);
        return new CapkRequest(emvWorkingMode, OPERATECODE_ADDCAPK, pkPayload);
    }

    public static CapkRequest addRawCapk(EmvWorkingMode emvWorkingMode, byte[] rawCapk) {
        // The bytes go out unchanged, so the caller must supply them already in the packager's
        // format.
        return new CapkRequest(emvWorkingMode, OPERATECODE_ADDCAPK, rawCapk);
    }

    public static CapkRequest fetchOneCapk(EmvWorkingMode emvWorkingMode, byte[] rid, int key_index) {
        CAPublicKey ca = createCapk();
        ca.setRid(rid);
        ca.setIndex(key_index);
        byte[] pkPayload = packager.pack(ca);
        return new CapkRequest(emvWorkingMode, OPERATECODE_FETCH_ONE_CAPK, pkPayload);
    }

    // the no-arg constructor is not accessible, so the instance is created reflectively
    private static CAPublicKey createCapk() {
        // Any reflection failure is rethrown as DeviceInvokeException, and the original exception
        // is not attached.
        try {
            Constructor<CAPublicKey> constructor = CAPublicKey.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DeviceInvokeException("failed to create new instance of : CAPublicKey!");
        }
    }

    // Supplies the single-byte codes the EnumCodec uses to write the one-byte working-mode flag.
    public static class WorkingModeCodec extends EnumCodec {

        public WorkingModeCodec() {
            super(EmvWorkingMode.class, new byte[][]{new byte[]{0x00}, new byte[]{0x01}, new byte[]{0x02}});
        }
    }


    @ResponseEntity
    public static final class CapkResponse extends AbstractResponse {
        @InstructionField(name = "交易相关数据", index = 0, maxLen = 3096, codec = ByteArrayCodec.class)
        private byte[] transData;

        public CAPublicKey unpackCapk() {
            // Reads transData as one packed key, as returned for fetchOneCapk.
            return packager.unpack(transData, CAPublicKey.class, null);
        }

        /**
         * Reads transData as a sequence of packed keys, which suits a fetchAllCapk reply.
         */
        public List<CAPublicKey> unpackCapkList() {
            return packager.unpackList(transData, CAPublicKey.class, 2);
        }
    }
}
