/*
 * Subclasses the protocol CommandResponse under the same simple name and adds nothing.
 */
package com.newland.mpos.payswiff.mtypex.protocol;

public abstract class CommandResponse extends com.newland.mtypex.protocol.CommandResponse {
}
