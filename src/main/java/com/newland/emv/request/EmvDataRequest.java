/*
 * Defines the device instruction 0x1C 0x09, whose request carries two one-byte fields (the
 * EmvDataType mode and the EmvWorkingMode) and whose reply carries a raw byte array read through
 * getData.
 */
package com.newland.emv.request;

import com.newland.device.common.codec.ByteArrayCodec;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.codec.EnumCodec;
import com.newland.mtypex.instruction.AbstractResponse;
import com.newland.mtypex.instruction.InstructionEntity;
import com.newland.mtypex.instruction.InstructionField;
import com.newland.mtypex.instruction.ResponseEntity;
import com.newland.mtypex.request.AbstractRequest;

@InstructionEntity(code = {0x1C, 0x09}, response = EmvDataRequest.EmvDataResponse.class)
public class EmvDataRequest extends AbstractRequest {
    // fixedLen 1 fits the single-byte codes that EmvDataTypeCodec supplies.
    @InstructionField(name = "模式", index = 0, maxLen = 1, fixedLen = 1, codec = EmvDataTypeCodec.class)
    private EmvDataType mode;
    // This field uses the codec declared in CapkRequest, so both requests encode the working mode
    // the same way.
    @InstructionField(name = "标识", index = 1, maxLen = 1, fixedLen = 1, codec = CapkRequest.WorkingModeCodec.class)
    private EmvWorkingMode workingMode;

    public EmvDataRequest(EmvDataType mode, EmvWorkingMode workingMode) {
        this.mode = mode;
        this.workingMode = workingMode;
    }

    @ResponseEntity
    public static class EmvDataResponse extends AbstractResponse {
        /**
         * Unlike the request fields, this field sets no fixedLen, so the reply data can be shorter
         * than 1024 bytes.
         */
        @InstructionField(name = "返回数据", index = 0, maxLen = 1024, codec = ByteArrayCodec.class)
        private byte[] data;

        public byte[] getData() {
            return data;
        }
    }

    public static class EmvDataTypeCodec extends EnumCodec {

        public EmvDataTypeCodec() {
            // Exactly two one-byte codes, 0x01 and 0x02, are given for EmvDataType.
            super(EmvDataType.class, new byte[][]{new byte[]{0x01}, new byte[]{0x02}});
        }
    }
}
