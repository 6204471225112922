package com.newland.mtypex.command;

import com.newland.mtypex.protocol.CommandCodec;

/**
 * A command with its own codec.
 */
public abstract class CodecCommand extends AbstractCommand {

	public abstract CommandCodec createCodec();

	@Override
	public CommandCodec codec() {
		return createCodec();
	}
}
