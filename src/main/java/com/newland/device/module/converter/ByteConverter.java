/*
 * Inherits FieldCodec.OneByte unchanged and adds no members of its own.
 */
package com.newland.device.module.converter;

import com.newland.mtypex.protocol.FieldCodec;

public class ByteConverter extends FieldCodec.OneByte {
}
