/*
 * Wraps a log4j 1.2 logger behind the project's own type: getLogger makes a new wrapper for the
 * class on each call, and every level method passes its message straight to the wrapped logger.
 */
package org.jalvolin.Dicom;

/**
 * The project's logger; each call is handed on to log4j 1.2.
 */
public class Logger {

	protected org.apache.log4j.Logger logger = null;

	protected Logger(org.apache.log4j.Logger value) {
		logger = value;
	}

	public static Logger getLogger(Class<?> value) {
		return new Logger(org.apache.log4j.Logger.getLogger(value));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void trace(Object message) {
		logger.trace(message);
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void info(Object message) {
		logger.info(message);
	}

	public void error(Object message) {
		logger.error(message);
	}
}
