/*
 * A command whose codec() returns the CommandBuilder from createBuilder() instead of the inherited
 * codec. createBuilder is called again on every codec() call.
 */
package com.newland.mpos.payswiff.mtypex.transport;

import com.newland.mpos.payswiff.mtypex.protocol.CommandBuilder;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandCodec;

/**
 * A command framed by its own builder.
 */
public abstract class TransportRequest extends AbstractCommand {

	public abstract CommandBuilder createBuilder();

	@Override
	public CommandCodec codec() {
		return createBuilder();
	}
}
