/*
 * Unchecked common parent of the hard and soft timeout exceptions, so one catch clause handles
 * both.
 */
package com.selretec.utils.retry;

public class RetryTimeoutException extends RetryException {
	private static final long serialVersionUID = 5678996407616015800L;

	public RetryTimeoutException() {
		super();
	}

	public RetryTimeoutException(String message, Throwable thr) {
		super(message, thr);
	}

}
