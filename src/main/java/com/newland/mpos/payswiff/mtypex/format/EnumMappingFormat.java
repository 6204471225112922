/*
 * Passes the enum type and its byte codes unchanged to FieldCodec.EnumMapping's constructor.
 */
package com.newland.mpos.payswiff.mtypex.format;

import com.newland.mtypex.protocol.FieldCodec;

public class EnumMappingFormat extends FieldCodec.EnumMapping {

	public EnumMappingFormat(Class<?> enumType, byte[][] codes) {
		super(enumType, codes);
	}
}
