/*
 * Builds the 0x1C 0x09 command that asks the device for EMV data. The caller picks an EmvDataType
 * and a working mode, each sent as one byte, data type at index 0 and working mode at index 1. The
 * reply comes back as up to 1024 raw bytes, which getData returns without decoding.
 */
package com.newland.me.emv.capk;

import com.newland.me.module.codec.ByteArrayFieldCodec;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.codec.EnumFieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandSpec;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 获取emv的相關數據
 */
@CommandSpec(code = {0x1C, 0x09}, responseClass = EmvDataCommand.EmvDataResponse.class)
public class EmvDataCommand extends AbstractCommand {

    @InstructionField(description = "\u6a21\u5f0f", index = 0, maxLength = 1, fixedLength = 1, codec = EmvDataCommand.EmvDataTypeCodec.class)
    private EmvDataType mode;

    // Reuses CapkCommand's codec, so working modes are encoded the same way here as in CAPK
    // maintenance.
    @InstructionField(description = "\u6807\u8bc6", index = 1, maxLength = 1, fixedLength = 1, codec = CapkCommand.WorkingModeCodec.class)
    private EmvWorkingMode workingMode;

    public EmvDataCommand(EmvDataType mode, EmvWorkingMode workingMode) {
        this.mode = mode;
        this.workingMode = workingMode;
    }


    @ResponseEntity
    public static class EmvDataResponse extends AbstractResponse {

        @InstructionField(description = "\u8fd4\u56de\u6570\u636e", index = 0, maxLength = 1024, codec = ByteArrayFieldCodec.class)
        private byte[] data;

        public byte[] getData() {
            return data;
        }
    }

    public static class EmvDataTypeCodec extends EnumFieldCodec {
        public EmvDataTypeCodec() {
            // Only two one-byte codes, 1 and 2, are given for EmvDataType, unlike the three codes
            // used for the working mode.
            super(EmvDataType.class, new byte[][]{new byte[]{1}, new byte[]{2}});
        }
    }
}
