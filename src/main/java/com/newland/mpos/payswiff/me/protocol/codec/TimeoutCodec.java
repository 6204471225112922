/*
 * Converts a Timeout through the inherited Int codec. Encode writes its seconds at the given
 * length, and decode builds a new Timeout from the decoded Integer.
 */
package com.newland.mpos.payswiff.me.protocol.codec;

import com.newland.mpos.payswiff.mtype.module.common.pin.Timeout;
import com.newland.mtypex.protocol.FieldCodec;

/** Timeout as its seconds */
public class TimeoutCodec extends FieldCodec.Int {

	public byte[] encode(Object value, int length) {
		return super.encode(((Timeout) value).getSeconds(), length);
	}

	public Object decode(byte[] data, Class<?> type) {
		return new Timeout((Integer) super.decode(data, type));
	}
}
