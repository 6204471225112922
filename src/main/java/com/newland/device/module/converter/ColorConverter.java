/*
 * Converts a Color through the inherited Int codec. Encode writes the colour's int value at the
 * given length, and decode wraps the decoded Integer in a new Color.
 */
package com.newland.device.module.converter;

import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtypex.protocol.FieldCodec;

/** Color as its 2-byte value */
public class ColorConverter extends FieldCodec.Int {

	public byte[] encode(Object value, int length) {
		return super.encode(((Color) value).getValue(), length);
	}

	public Object decode(byte[] data, Class<?> type) {
		return new Color((Integer) super.decode(data, type));
	}
}
