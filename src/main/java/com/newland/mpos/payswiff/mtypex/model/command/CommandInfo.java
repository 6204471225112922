package com.newland.mpos.payswiff.mtypex.model.command;

/**
 * The 2-byte command code a request is framed with.
 */
public class CommandInfo {
	private final byte[] code;

	public CommandInfo(byte[] code) {
		this.code = code;
	}

	public byte[] getCode() {
		return code;
	}
}
