package com.newland.mpos.payswiff.mtypex.annotation;

import com.newland.mtypex.protocol.CommandCodec;

/**
 * Reads the answer of a command (and builds its body).
 */
public interface ResponseEntity extends CommandCodec {
}
