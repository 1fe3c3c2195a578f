package com.selretec.utils.retry;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Retries a Callable up to a fixed number of attempts, letting an IErrorFilter decide which
 * failures are worth retrying.
 */
public class SimpleRetry<ResultType> {

	private Callable<ResultType> _repeatedTask;
	private IErrorFilter _errorFilter;
	private int _maxAttempts;
	private int _retryDelayInSeconds;
	private String _errorMessage;
	
	/**
	 * Creates a SimpleRetry runnable.
	 * @param repeatedTask		Callable<ResultType> to run
	 * @param maxAttempts		How many attempts to run it
	 * @param retryDelayInSeconds	How many seconds to wait in between runs
	 * @param errorMessage		What error message to include on the RetryException (with the general exception if it runs out of reties)
	 * @param errorFilter		What exceptions you want to allow for retries
	 */
	public SimpleRetry(Callable<ResultType> repeatedTask, int maxAttempts, int retryDelayInSeconds, String errorMessage, IErrorFilter errorFilter) {
		_repeatedTask = repeatedTask;
		_errorFilter = errorFilter;
		_maxAttempts = maxAttempts;
		_retryDelayInSeconds = retryDelayInSeconds;
		_errorMessage = errorMessage;
	}
	
	/**
	 * Creates a SimpleRetry runnable out of a runnable.
	 * @param repeatedTask		Runnable to run
	 * @param maxAttempts		How many attempts to run it
	 * @param retryDelayInSeconds	How many seconds to wait in between runs
	 * @param errorMessage		What error message to include on the RetryException (with the general exception if it runs out of reties)
	 * @param errorFilter		What exceptions you want to allow for retries
	 */
	public static SimpleRetry<Object> fromRunnable(Runnable repeatedTask, int maxAttempts, int retryDelayInSeconds, String errorMessage, IErrorFilter errorFilter) {
		// This callable returns null, so retry() on the result always yields null.
		Callable<Object> callable = Executors.callable(repeatedTask);
		return new SimpleRetry<Object>(callable, maxAttempts, retryDelayInSeconds, errorMessage, errorFilter);
	}
	
	/**
	 * Retries the task until success, or until maxAttempts.  If the error does not match the filter, it will not
	 * retry, and will throw a RetryException with the general exception as the cause.
	 * @return the result of the first successful run of the task
	 */
	public ResultType retry() {
		ResultType result = null;
		// At least one attempt always runs; a maxAttempts of one, zero or less gives exactly one.
		int attemptsLeft = _maxAttempts;
		boolean done = false;
		
		while (!done) {
			try {
				result = _repeatedTask.call();
				done = true;
			} catch (Throwable thr) {
				// Every give-up, filtered or exhausted, throws RetryException with the task's
				// failure as the cause.
				attemptsLeft--;
				// If you are a disallowed error, or if you ran out of attempts
				if (!_errorFilter.isErrorAllowed(thr) || attemptsLeft < 1)
					throw new RetryException(_errorMessage, thr);
				else
					sleep();
			}
		}
		return result;
	}
	
	private void sleep() {
		try {
			// An interrupt cuts this delay short; the flag is set again so the caller can see it.
			Thread.sleep(1000 * _retryDelayInSeconds);
		} catch (InterruptedException exc) {
			Thread.currentThread().interrupt();
		}
	}

}
