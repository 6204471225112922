/*
 * Defines a printer-status request that sends one fixed byte under its command code; the nested
 * response reads back one byte, which a custom serializer turns into a PrinterStatus value.
 */
package com.newland.mpos.payswiff.me.printer;

import com.newland.mpos.payswiff.me.instruction.serializer.ByteSerializer;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mpos.payswiff.mtypex.command.AbstractCommand;
import com.newland.mpos.payswiff.mtypex.protocol.AbstractResponse;
import com.newland.mpos.payswiff.mtypex.protocol.CommandSpec;
import com.newland.mpos.payswiff.mtypex.protocol.InstructionField;
import com.newland.mpos.payswiff.mtypex.protocol.ResponseEntity;
import com.newland.mpos.payswiff.mtypex.serializer.EnumMappingSerializer;

/**
 * 获取设备打印机状态命令。
 *
 */
@CommandSpec(code = {0x1B,0x47},response = PrinterStatusQuery.PrinterStatusResponse.class)
public class PrinterStatusQuery extends AbstractCommand {

    // Sent as exactly one raw byte; the value is set at construction and nothing here changes it.
    @InstructionField(name = "打印机状态", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteSerializer.class)
    private byte statusQuery = 0x53;


    @ResponseEntity
    public static class PrinterStatusResponse extends AbstractResponse {

        /**
         * The single reply byte goes through PrinterStatusMapping rather than being read as a
         * plain number.
         */
        @InstructionField(name = "获取打印机状态", index = 0, maxLength = 1, fixedLength = 1, serializer = PrinterStatusMapping.class)
        private PrinterStatus printerStatus;

        public PrinterStatus getPrinterStatus() {
            return this.printerStatus;
        }
    }

    public static class PrinterStatusMapping extends EnumMappingSerializer {
        public PrinterStatusMapping() {
            // Five one-byte codes are passed to the base serializer with the PrinterStatus enum
            // type; 0x80 needs a cast because it exceeds Java's signed byte range.
            super(PrinterStatus.class, new byte[][]{{0x00}, {0x04}, {0x08}, {0x40}, {((byte) 0x80)}});
        }
    }



}
