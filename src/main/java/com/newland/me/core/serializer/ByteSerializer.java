/*
 * Inherits FieldCodec.OneByte unchanged; field annotations can name it as their codec class.
 */
package com.newland.me.core.serializer;

import com.newland.mtypex.protocol.FieldCodec;

public class ByteSerializer extends FieldCodec.OneByte {
}
