/*
 * A plain FieldCodec.Int that works on integer values, not on Timeout objects as TimeoutCodec
 * does.
 */
package com.newland.me.protocol.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class TimeOutCodec extends FieldCodec.Int {
}
