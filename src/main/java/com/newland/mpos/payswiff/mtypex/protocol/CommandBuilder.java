package com.newland.mpos.payswiff.mtypex.protocol;

import com.newland.mtypex.protocol.CommandCodec;

/**
 * Builds a command's body and reads its answer.
 */
public interface CommandBuilder extends CommandCodec {
}
