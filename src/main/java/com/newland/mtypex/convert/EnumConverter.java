/*
 * Forwards its enum type and byte-code table unchanged to FieldCodec.EnumMapping.
 */
package com.newland.mtypex.convert;

import com.newland.mtypex.protocol.FieldCodec;

public class EnumConverter extends FieldCodec.EnumMapping {

	public EnumConverter(Class<?> enumType, byte[][] codes) {
		super(enumType, codes);
	}
}
