/*
 * Decides whether a caught throwable lets SimpleRetry try its task again.
 */
package com.selretec.utils.retry;

public interface IErrorFilter {

	public boolean isErrorAllowed(Throwable thr);
}
