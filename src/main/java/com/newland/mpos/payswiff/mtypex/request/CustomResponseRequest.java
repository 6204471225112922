package com.newland.mpos.payswiff.mtypex.request;

import com.newland.mpos.payswiff.mtypex.annotation.ResponseEntity;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandCodec;

/**
 * A command whose answer is decoded by its own codec.
 */
public abstract class CustomResponseRequest extends AbstractCommand {

	public abstract ResponseEntity createResponse();

	@Override
	public CommandCodec codec() {
		return createResponse();
	}
}
