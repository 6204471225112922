/*
 * Inherits FieldCodec.Int unchanged; field annotations can name it as their codec class.
 */
package com.newland.me.protocol.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class IntFieldCodec extends FieldCodec.Int {
}
