/*
 * Passes the enum type and the byte codes unchanged to FieldCodec.EnumMapping's constructor.
 */
package com.newland.mtypex.mapping;

import com.newland.mtypex.protocol.FieldCodec;

public class EnumCodeSerializer extends FieldCodec.EnumMapping {

	public EnumCodeSerializer(Class<?> enumType, byte[][] codes) {
		super(enumType, codes);
	}
}
