/*
 * Retry.run throws this when its hard time limit expires or the callable is interrupted or
 * cancelled.
 */
package com.selretec.utils.retry;

public class RetryHardTimeoutException extends RetryTimeoutException {
	private static final long serialVersionUID = 8011840723497061L;

	public RetryHardTimeoutException() {
		super();
	}

	public RetryHardTimeoutException(String message, Throwable thr) {
		super(message, thr);
	}

}
