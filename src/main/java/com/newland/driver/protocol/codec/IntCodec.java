/*
 * Inherits FieldCodec.Int unchanged and adds no members of its own.
 */
package com.newland.driver.protocol.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class IntCodec extends FieldCodec.Int {
}
