package com.newland.mtypex.protocol;

/**
 * Encodes a command into its body and decodes the body of its answer into the response; by default through
 * the annotation engine. Commands that name their own codec (CodecCommand and the like) return one of these.
 */
public interface CommandCodec {

	CommandCodec DEFAULT = new CommandCodec() {
	};

	default byte[] encode(Object command) {
		return Packer.pack(command);
	}

	default Object decode(Object command, byte[] body) {
		return Packer.unpack(body, Packer.responseClass(command.getClass()));
	}
}
