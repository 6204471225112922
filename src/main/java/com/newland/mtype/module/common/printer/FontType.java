/*
 * Two constants; under FieldCodec.EnumMapping, the declaration order selects codes.
 */
package com.newland.mtype.module.common.printer;

public enum FontType {
	NORMAL, DOUBLE
}
