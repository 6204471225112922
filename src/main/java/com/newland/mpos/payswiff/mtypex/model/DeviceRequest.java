package com.newland.mpos.payswiff.mtypex.model;

import com.newland.mtypex.protocol.CommandCodec;

/**
 * A command to the device; its codec encodes it into the frame body and decodes the answer.
 */
public interface DeviceRequest {

	default CommandCodec codec() {
		return CommandCodec.DEFAULT;
	}
}
