/*
 * Two constants; with FieldCodec.EnumMapping, each ordinal indexes the code table.
 */
package com.newland.mtype.module.common.printer;

public enum ThrowType {
	BY_LINE, BY_STEP
}
