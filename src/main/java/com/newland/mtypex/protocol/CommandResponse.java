package com.newland.mtypex.protocol;

import com.newland.mpos.payswiff.mtypex.model.DeviceResponse;
import com.newland.mpos.payswiff.mtypex.model.ResponseState;

/**
 * Base of the responses: the annotation engine fills the annotated fields from the answer's body; a parsed
 * response is a successful DeviceResponse.
 */
public abstract class CommandResponse implements DeviceResponse {

	public boolean isSuccess() {
		return true;
	}

	public boolean hasData() {
		return true;
	}

	public ResponseState getState() {
		return ResponseState.SUCCESS;
	}

	public Throwable getThrowable() {
		return null;
	}
}
