package com.newland.mpos.payswiff.mtype;

/**
 * The device gave up waiting (status 07), e.g. for a card or for the cardholder.
 */
public class ProcessTimeoutException extends RuntimeException {

	public ProcessTimeoutException(String message) {
		super(message);
	}
}
