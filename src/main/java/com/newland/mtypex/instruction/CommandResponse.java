/*
 * Subclasses the protocol CommandResponse under the same simple name and adds nothing.
 */
package com.newland.mtypex.instruction;

public abstract class CommandResponse extends com.newland.mtypex.protocol.CommandResponse {
}
