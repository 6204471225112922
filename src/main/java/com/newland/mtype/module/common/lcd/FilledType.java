/*
 * Two constants; if FieldCodec.EnumMapping encodes them, their order picks each code.
 */
package com.newland.mtype.module.common.lcd;

public enum FilledType {
	FILLED, UNFILLED
}
