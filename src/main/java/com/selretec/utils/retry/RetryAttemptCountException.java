package com.selretec.utils.retry;

public class RetryAttemptCountException extends RetryException {

	private Exception last = null;
	private static final long serialVersionUID = 1670819713575925645L;
	
	/**
	 * The last failure is kept in a field, not as the cause, so getCause returns null.
	 */
	public RetryAttemptCountException(Exception last) {
		this.last = last;
	}
	
	/**
	 * The last Exception that was caught by the Retry.
	 * 
	 * @return The last caught <code>Exception</code>, or null.
	 */
	public Exception getLast() {
		return last;
	}
}
