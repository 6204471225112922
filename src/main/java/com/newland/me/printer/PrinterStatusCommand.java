/*
 * Queries the printer status under 0x1b 0x47 by sending one fixed byte. PrinterStatusCodec decodes
 * the one-byte reply into PrinterStatus.
 */
package com.newland.me.printer;

import com.newland.me.cmd.codec.ByteFieldCodec;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtypex.codec.EnumFieldCodec;
import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandMapping;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseMarker;

/**
 * Queries the printer status.
 */
@CommandMapping(value = {0x1b, 0x47}, response = PrinterStatusCommand.PrinterStatusResponse.class)
public class PrinterStatusCommand extends BasicCommand {

	// Set by its initializer and never reassigned, so every instance sends 0x53.
	@CommandField(name = "打印机状态", index = 0, maxLength = 1, minLength = 1, codec = ByteFieldCodec.class)
	private byte statusQuery = 0x53;

	@ResponseMarker
	public static class PrinterStatusResponse extends CommandResponse {
		@CommandField(name = "获取打印机状态", index = 0, maxLength = 1, minLength = 1, codec = PrinterStatusCodec.class)
		private PrinterStatus printerStatus;

		public PrinterStatus getPrinterStatus() {
			return printerStatus;
		}
	}

	// Passes EnumFieldCodec five single-byte codes to decode the status byte.
	public static class PrinterStatusCodec extends EnumFieldCodec {
		public PrinterStatusCodec() {
			super(PrinterStatus.class, 
					new byte[][] {{0x00},{0x04},{0x08},{0x40},{(byte) 0x80} });
		}
	}

	// Takes no arguments, since the only request field is fixed.
	public PrinterStatusCommand() {
	}
}
