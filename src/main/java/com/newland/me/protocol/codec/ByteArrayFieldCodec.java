/*
 * Inherits FieldCodec.Bytes unchanged and adds no members of its own.
 */
package com.newland.me.protocol.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class ByteArrayFieldCodec extends FieldCodec.Bytes {
}
