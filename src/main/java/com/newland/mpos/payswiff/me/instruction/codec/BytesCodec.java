/*
 * Inherits FieldCodec.Bytes unchanged; field annotations can name it as their codec class.
 */
package com.newland.mpos.payswiff.me.instruction.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class BytesCodec extends FieldCodec.Bytes {
}
