package xtom.frame.exception;

public class RequestException extends Exception {
	/**
	 * Prints the wrapped exception's stack trace at construction. The exception is stored as
	 * the cause.
	 */
	public RequestException(Exception e) {
		super(e);
		e.printStackTrace();
	}
}
