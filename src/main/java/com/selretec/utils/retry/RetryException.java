package com.selretec.utils.retry;

/**
 * RetryException described as an empty exception, the description of the retry failure is handled
 * by the specialized Exception.
 */
public class RetryException extends RuntimeException {
	/**
	 * Unchecked root of all Retry failures; RetryFactory retries on it, so a nested Retry failing
	 * inside a callable gets another attempt.
	 */
	private static final long serialVersionUID = -6376806847329440022L;

	/** @see Exception#Exception(java.lang.String, java.lang.Throwable) */
	public RetryException(String message, Throwable thr) {
		super(message, thr);
	}
	/** @see Exception#Exception() */
	public RetryException() {
		super();
	}

}
