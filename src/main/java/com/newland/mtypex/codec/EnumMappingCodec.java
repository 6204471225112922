/*
 * Passes the enum type and the code table unchanged to the FieldCodec.EnumMapping constructor.
 */
package com.newland.mtypex.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class EnumMappingCodec extends FieldCodec.EnumMapping {

	public EnumMappingCodec(Class<?> enumType, byte[][] codes) {
		super(enumType, codes);
	}
}
