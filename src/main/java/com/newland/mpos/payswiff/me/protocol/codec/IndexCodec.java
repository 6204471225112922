/*
 * Same as FieldCodec.Int, with no added members, in this package.
 */
package com.newland.mpos.payswiff.me.protocol.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class IndexCodec extends FieldCodec.Int {
}
