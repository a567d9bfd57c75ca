package xtom.frame.exception;

public class DataParseException extends Exception {
	/**
	 * Thrown when a server reply cannot be parsed. Like RequestException, it prints the wrapped
	 * exception's stack trace at construction.
	 */
	public DataParseException(Exception e) {
		super();
		e.printStackTrace();
	}
}
