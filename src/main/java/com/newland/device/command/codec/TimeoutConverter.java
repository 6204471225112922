/*
 * Reuses FieldCodec.Int unchanged under its own name, adding no behaviour.
 */
package com.newland.device.command.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class TimeoutConverter extends FieldCodec.Int {
}
