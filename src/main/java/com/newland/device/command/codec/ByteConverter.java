/*
 * Reuses FieldCodec.OneByte unchanged under its own name, adding no behaviour.
 */
package com.newland.device.command.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class ByteConverter extends FieldCodec.OneByte {
}
