/*
 * Extends the protocol CommandResponse with no members of its own.
 */
package com.newland.mtypex.instruction;

import com.newland.mtypex.protocol.CommandResponse;

public abstract class AbstractInstructionResponse extends CommandResponse {
}
