/*
 * Inherits FieldCodec.Ascii unchanged; field annotations can name it as their codec class.
 */
package com.newland.driver.protocol.codec;

import com.newland.mtypex.protocol.FieldCodec;

public class AsciiStringCodec extends FieldCodec.Ascii {
}
