package com.newland.mpos.payswiff.mtypex.model;

/**
 * The answer to a DeviceRequest: a parsed response, or a failure with its cause.
 */
public interface DeviceResponse {

	boolean isSuccess();

	boolean hasData();

	ResponseState getState();

	/**
	 * The cause when the request failed, as the type's contract above describes.
	 */
	Throwable getThrowable();
}
