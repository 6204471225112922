/*
 * Wraps the java.util.logging Logger of the given name and maps debug, warn and error onto FINE,
 * WARNING and SEVERE. isDebugEnabled lets callers skip building FINE messages.
 */
package com.newland.mpos.payswiff.mtype.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The device library's logger, over java.util.logging (debug = FINE).
 */
public class DeviceLogger {
	private final Logger logger;

	/**
	 * Package-private, so code in other packages gets its loggers through DeviceLoggerFactory.
	 */
	DeviceLogger(String name) {
		logger = Logger.getLogger(name);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void debug(String message, Throwable t) {
		logger.log(Level.FINE, message, t);
	}

	public void warn(String message, Throwable t) {
		logger.log(Level.WARNING, message, t);
	}

	public void error(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}
}
