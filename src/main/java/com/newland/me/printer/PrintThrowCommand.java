/*
 * Builds a printer command under code 0x1b 0x46 that sends a one-byte ThrowType and then a
 * one-byte distance, with replies read as the empty PrintThrowResponse.
 */
package com.newland.me.printer;

import com.newland.me.cmd.codec.IntFieldCodec;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtypex.codec.EnumFieldCodec;
import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandMapping;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseMarker;

@CommandMapping(value = {0x1b, 0x46}, response = PrintThrowCommand.PrintThrowResponse.class)
public class PrintThrowCommand extends BasicCommand {
	@CommandField(name = "走纸类型", index = 0, maxLength = 1, minLength = 1, codec = ThrowTypeCodec.class)
	private ThrowType throwType = ThrowType.BY_LINE;
	// Encoded by IntFieldCodec into a field whose minLength and maxLength are both 1 byte.
	@CommandField(name = "走纸距离", index = 1, maxLength = 1, minLength = 1, codec = IntFieldCodec.class)
	private int distance;
	
	public PrintThrowCommand(ThrowType throwType,int distance){
		if (throwType != null) {
			this.throwType = throwType;
		}
		this.distance = distance;
	}
	
	public static class ThrowTypeCodec extends EnumFieldCodec {
		public ThrowTypeCodec() {
			// Supplies two one-byte codes, 'L' then 'S', for ThrowType values.
			super(ThrowType.class, new byte[][] { { (byte) 'L' }, {(byte) 'S' } });
		}
	}
	
	@ResponseMarker
	public static class PrintThrowResponse extends CommandResponse {
		
	}
}
