/*
 * Only forwards its enum type and byte codes to FieldCodec.EnumMapping's constructor.
 */
package com.newland.mtypex.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class EnumFieldCodec extends FieldCodec.EnumMapping {

	public EnumFieldCodec(Class<?> enumType, byte[][] codes) {
		super(enumType, codes);
	}
}
