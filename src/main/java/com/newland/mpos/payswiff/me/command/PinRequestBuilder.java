package com.newland.mpos.payswiff.me.command;

import com.newland.mpos.payswiff.mtypex.protocol.CommandBuilder;

/**
 * Builder of the PIN request (the engine's fields).
 */
public class PinRequestBuilder implements CommandBuilder {
}
