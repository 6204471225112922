/*
 * Same as FieldCodec.Int, with no added members, under this package's name.
 */
package com.newland.me.cmd.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class IntFieldCodec extends FieldCodec.Int {
}
