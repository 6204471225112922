/*
 * Same as FieldCodec.Int, with no added members, in this package.
 */
package com.newland.me.module.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class IntFieldCodec extends FieldCodec.Int {
}
