package com.newland.me.cmd;

import com.newland.mtypex.protocol.CommandCodec;

/**
 * Codec of the PIN entry: the engine's fields, the working key body empty unless an external key is used.
 */
public class PinEntryRequestCodec implements CommandCodec {
}
