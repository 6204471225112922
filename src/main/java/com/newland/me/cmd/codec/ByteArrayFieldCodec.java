/*
 * Same as FieldCodec.Bytes, with no added members, under this package's name.
 */
package com.newland.me.cmd.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class ByteArrayFieldCodec extends FieldCodec.Bytes {
}
