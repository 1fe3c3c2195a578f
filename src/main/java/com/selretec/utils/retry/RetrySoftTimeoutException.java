/*
 * Retry.run throws this when the soft timeout left is not above the retry delay, with the last
 * retried exception as cause.
 */
package com.selretec.utils.retry;

public class RetrySoftTimeoutException extends RetryTimeoutException {
	private static final long serialVersionUID = 8340821009308748977L;

	public RetrySoftTimeoutException() {
		super();
	}

	public RetrySoftTimeoutException(String message, Throwable thr) {
		super(message, thr);
	}

}
