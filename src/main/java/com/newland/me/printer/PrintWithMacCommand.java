/*
 * Builds the print command sent under 0x1b 0x50, carrying a print type, a MAC algorithm code, a
 * key index, a working key, MAC data and the print data. setPrintContext chooses the MAC-related
 * fields from the PrintContext. The reply is a two-byte code that PrintResultCodec decodes into
 * PrinterResult.
 */
package com.newland.me.printer;

import com.newland.me.cmd.codec.ByteArrayFieldCodec;
import com.newland.me.cmd.codec.ByteFieldCodec;
import com.newland.me.cmd.codec.IntFieldCodec;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.codec.EnumFieldCodec;
import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandMapping;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.PadDirection;
import com.newland.mtypex.protocol.ResponseMarker;

import java.util.Arrays;

@CommandMapping(value={0x1b, 0x50}, response = PrintWithMacCommand.PrintResultResponse.class)
public class PrintWithMacCommand extends BasicCommand{
	@CommandField(name = "打印类型", index = 0, maxLength = 1, minLength = 1, codec = ByteFieldCodec.class)
	private byte printType;
	@CommandField(name = "算法标识", index = 1, maxLength = 1, minLength = 1, codec = ByteFieldCodec.class)
	private byte algorithm;
	@CommandField(name = "密钥索引", index = 2, maxLength = 1, minLength = 1, codec = IntFieldCodec.class)
	private int keytIndex;
	@CommandField(name = "工作密钥(密文)", index = 3, maxLength = 24, codec = ByteArrayFieldCodec.class)
	private byte[] workingKey; 
	// Annotated as 8 bytes with right padding. The no-MAC case fills all eight with 0xff itself.
	@CommandField(name = "MAC DATA", index = 4, maxLength = 8, minLength = 8, padDirection = PadDirection.RIGHT, codec = ByteArrayFieldCodec.class)
	private byte[] macData;
	// Print data of up to 4000 bytes, stored as the caller's array.
	@CommandField(name = "Data", index = 5, maxLength = 4000, codec = ByteArrayFieldCodec.class)
	private byte[] data;
	
	
	// printContext must be non-null, because setPrintContext reads its algorithm first.
	public PrintWithMacCommand(byte printType,PrintContext printContext,byte[] data) {
		super();
		this.printType = printType;
		setPrintContext(printContext);
		this.data = data;
	}
	
	private void setPrintContext(PrintContext printContext){
		// With no MAC, the key fields still get values: algorithm 0xff, eight 0xff MAC bytes, key
		// index 0 and an empty working key.
		if(printContext.getAlgorithm() == PrintMacCheckType.MAC_NONE){
			this.algorithm = (byte)0xff;
			this.macData = new byte[8];
			Arrays.fill(macData, (byte) 0xff);
			this.keytIndex = 0;
			this.workingKey = new byte[0];
		}else if (printContext.getAlgorithm() == PrintMacCheckType.MAC_X99) {
			this.algorithm = 0x00;
			this.macData = printContext.getMacData();
			this.keytIndex = printContext.getWorkingKey().getIndex();
			this.workingKey = printContext.getWorkingKey().getWk();
		} else {
			// Any other algorithm, null included, aborts construction with the algorithm's value
			// in the message.
			throw new UnsupportedOperationException("not support mac algorithm:"
					+ printContext.getAlgorithm());
		}
	}
	
	@ResponseMarker
	public static class PrintResultResponse extends CommandResponse {
		@CommandField(name = "应答码", index = 0, maxLength = 2, minLength = 2, codec = PrintResultCodec.class)
		private PrinterResult printResult;

		public PrinterResult getPrintResult() {
			return printResult;
		}
	}
	
	// Hands EnumFieldCodec eleven two-byte codes for the reply's result field.
	public static class PrintResultCodec extends EnumFieldCodec{
		public PrintResultCodec() {
			super(PrinterResult.class,new byte[][]{
					{0x30,0x30}, {0x30,0x31},{0x30,0x32},{0x30,0x34},{0x30,0x38},{0x34,0x30},
					{0x38,0x30},{0x34,0x31},{0x34,0x32},{0x34,0x33},{0x33,0x35}});
		}
	}
	

	public static final byte CODE_M = 0x4D;
	
	public static final byte CODE_Z = 0x5A;
	
	public static final byte CODE_J = 0x4A;
	
}
