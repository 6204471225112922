/*
 * Inherits FieldCodec.Int unchanged and adds no members of its own.
 */
package com.newland.me.cmd.field;

import com.newland.mtypex.protocol.FieldCodec;

public class ByteIntConverter extends FieldCodec.Int {
}
