/*
 * Builds a printer command sent under 0x1b 0x53, the same code FontSettingCommand maps, whose
 * first byte is 0x44 and whose second byte encodes the chosen WordStockType. Replies become the
 * empty WordStockResponse.
 */
package com.newland.me.printer;

import com.newland.me.cmd.codec.ByteFieldCodec;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtypex.codec.EnumFieldCodec;
import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandMapping;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseMarker;

@CommandMapping(value={0x1b, 0x53}, response = WordStockCommand.WordStockResponse.class)
public class WordStockCommand extends BasicCommand {
	
	@CommandField(name = "字库类型", index = 0, maxLength = 1, minLength = 1, codec = ByteFieldCodec.class)
	private byte type = 0x44;
	
	@CommandField(name = "字库类型", index = 1, maxLength = 1, minLength = 1, codec = WordStockTypeCodec.class)
	private WordStockType wordStockType;
	
	public WordStockCommand(WordStockType wordStockType) {
		super();
		this.wordStockType = wordStockType;
	}

	public static class WordStockTypeCodec extends EnumFieldCodec {
		public WordStockTypeCodec() {
			// Supplies two one-byte codes, 0x31 then 0x32, for WordStockType values; the
			// constructor stores its argument without a null check.
			super(WordStockType.class, new byte[][] { { (byte)0x31 }, {(byte)0x32 } });
		}
	}
	
	@ResponseMarker
	public static class WordStockResponse extends CommandResponse {
		
	}
	
}
