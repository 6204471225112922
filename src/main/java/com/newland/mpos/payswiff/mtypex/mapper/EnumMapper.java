/*
 * Only forwards the enum type and the code table to FieldCodec.EnumMapping.
 */
package com.newland.mpos.payswiff.mtypex.mapper;

import com.newland.mtypex.protocol.FieldCodec;

public class EnumMapper extends FieldCodec.EnumMapping {

	public EnumMapper(Class<?> enumType, byte[][] codes) {
		super(enumType, codes);
	}
}
