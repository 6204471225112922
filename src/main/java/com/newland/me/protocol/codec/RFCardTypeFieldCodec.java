/*
 * Behaves exactly as CardTypeConverter and adds no members of its own.
 */
package com.newland.me.protocol.codec;

public class RFCardTypeFieldCodec extends com.newland.device.command.codec.CardTypeConverter {
}
