package com.newland.mpos.payswiff.me.instruction;

import com.newland.mpos.payswiff.mtypex.annotation.ResponseEntity;

/**
 * Reads the PIN block answer (the engine's fields).
 */
public class PinRequestBuilder implements ResponseEntity {
}
