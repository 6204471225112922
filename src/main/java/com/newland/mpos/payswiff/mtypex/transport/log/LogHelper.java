package com.newland.mpos.payswiff.mtypex.transport.log;

/**
 * Receives the progress frames (status 08) the device sends while it works on a request.
 */
public interface LogHelper {

	/**
	 * Progress only: these calls come while the request is still being worked on, before its
	 * answer.
	 */
	void log(String message);
}
