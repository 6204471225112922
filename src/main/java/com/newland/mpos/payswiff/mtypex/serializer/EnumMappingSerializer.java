/*
 * Passes the enum type and the code table unchanged to FieldCodec.EnumMapping's constructor.
 */
package com.newland.mpos.payswiff.mtypex.serializer;

import com.newland.mtypex.protocol.FieldCodec;

public class EnumMappingSerializer extends FieldCodec.EnumMapping {

	public EnumMappingSerializer(Class<?> enumType, byte[][] codes) {
		super(enumType, codes);
	}
}
