/*
 * Same as FieldCodec.OneByte, with no added members, in this package.
 */
package com.newland.mpos.payswiff.me.instruction.serializer;

import com.newland.mtypex.protocol.FieldCodec;

public class ByteSerializer extends FieldCodec.OneByte {
}
