/*
 * Inherits FieldCodec.Bytes unchanged; field annotations can name it as their codec class.
 */
package com.newland.device.common.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class ByteArrayCodec extends FieldCodec.Bytes {
}
