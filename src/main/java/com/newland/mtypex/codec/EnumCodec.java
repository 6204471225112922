/*
 * Forwards the enum type and the code table unchanged to FieldCodec.EnumMapping.
 */
package com.newland.mtypex.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class EnumCodec extends FieldCodec.EnumMapping {

	public EnumCodec(Class<?> enumType, byte[][] codes) {
		super(enumType, codes);
	}
}
