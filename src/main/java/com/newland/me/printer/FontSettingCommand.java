/*
 * Builds a printer command sent under the two-byte code 0x1b 0x53 that carries three one-byte
 * fields in index order: a LiteralType, a FontSettingScope and a FontType. Each field is turned
 * into its byte by its own nested EnumFieldCodec subclass, and the reply is read as the empty
 * FontSettingResponse.
 */
package com.newland.me.printer;

import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtypex.codec.EnumFieldCodec;
import com.newland.mtypex.command.BasicCommand;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandMapping;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseMarker;

/**
 * The response element names the class that a reply to this code is decoded into.
 */
@CommandMapping(value={0x1b, 0x53}, response = FontSettingCommand.FontSettingResponse.class)
public class FontSettingCommand extends BasicCommand {
	
	@CommandField(name = "中文/西文标识", index = 0, maxLength = 1, minLength = 1, codec = LiteralTypeCodec.class)
	private LiteralType literalType;

    @CommandField(name = "宽/高标志", index = 1, maxLength = 1, minLength = 1, codec = FontSettingScopeCodec.class)
    private FontSettingScope fontSettingScope;
    
    @CommandField(name = "字体类型", index = 2, maxLength = 1, minLength = 1, codec = FontTypeCodec.class)
    private FontType fontType;
    
	// All three values are stored as given, with no null check or default, unlike
	// PrintThrowCommand, which falls back on BY_LINE.
	public FontSettingCommand(LiteralType literalType, FontSettingScope fontSettingScope, FontType fontType) {
		super();
		this.literalType = literalType;
		this.fontSettingScope = fontSettingScope;
		this.fontType = fontType;
	}

	// Passes EnumFieldCodec the LiteralType class and two one-byte codes, 'C' then 'A', filling
	// the single-byte slot that index 0 declares.
	public static class LiteralTypeCodec extends EnumFieldCodec {
		public LiteralTypeCodec() {
			super(LiteralType.class, new byte[][] { { (byte)'C' }, {(byte)'A' } });
		}
	}
	
	public static class FontSettingScopeCodec extends EnumFieldCodec {
		public FontSettingScopeCodec() {
			super(FontSettingScope.class, new byte[][] { { (byte)'W' }, {(byte)'H' } });
		}
	}
    
	// Same pattern for FontType, with the codes 'N' then 'D'.
	public static class FontTypeCodec extends EnumFieldCodec {
		public FontTypeCodec() {
			super(FontType.class, new byte[][] { { (byte)'N' }, {(byte)'D' } });
		}
	}
	
	// Holds no fields of its own; ResponseMarker tags it as a reply type, and its parsing comes
	// from CommandResponse.
	@ResponseMarker
	public static class FontSettingResponse extends CommandResponse {
		
	}
	
}
