/*
 * Inherits FieldCodec.Int unchanged and adds no members of its own.
 */
package com.newland.mpos.payswiff.me.command.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class IndexCodec extends FieldCodec.Int {
}
