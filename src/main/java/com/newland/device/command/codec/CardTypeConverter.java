/*
 * Gives FieldCodec.EnumMapping the RFCardType enum and a table of three one-byte codes: 0x0A, 0x0B
 * and 0x0C.
 */
package com.newland.device.command.codec;

import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.protocol.FieldCodec;

public class CardTypeConverter extends FieldCodec.EnumMapping {

	public CardTypeConverter() {
		super(RFCardType.class, new byte[][] { { 0x0A }, { 0x0B }, { 0x0C } });
	}
}
