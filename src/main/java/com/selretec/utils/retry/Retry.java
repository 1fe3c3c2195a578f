package com.selretec.utils.retry;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.FakeTimeLimiter;
import com.google.common.util.concurrent.SimpleTimeLimiter;
import com.google.common.util.concurrent.TimeLimiter;
import com.google.common.util.concurrent.UncheckedTimeoutException;
import com.selretec.utils.logging.LoggingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

/**
 * Runs a Callable repeatedly until it returns, a non-retryable exception escapes, the attempt
 * limit is used up, or a soft or hard timeout ends it.
 */
public class Retry {

	public static class RestartException extends Exception {
		private static final long serialVersionUID = -1132612091135418266L;
	}

	private final List<Class<? extends Exception>> retryTypes = new ArrayList<Class<? extends Exception>>();
	private final int attemptLimit;
	private final long retryDelay;
	private final long softTimeout;

	private final long hardTimeout;

	private static Log log = LoggingManager.getStaticLogger(Retry.class);

	/**
	 * Constructor to build the retry type list used for failure-filters.
	 * <p>
	 * If both softLimit and hardLimit are nonzero, the softTimeout gets enforced by Retry and the
	 * hardTimeout gets enforced by the TimeLimiter.
	 */
	@SafeVarargs
	public Retry(int attemptLimit, long retryDelay, long softTimeout, long hardTimeout, Class<? extends Exception>... exceptions) {
		addExceptions(exceptions);
		this.attemptLimit = attemptLimit;
		this.retryDelay = retryDelay;
		this.softTimeout = softTimeout;
		this.hardTimeout = hardTimeout;
	}

	/**
	 * Adds exception types which cause the operation to be retried instead of failing.
	 */
	@SafeVarargs
	public final void addExceptions(Class<? extends Exception>... exceptions) {
		for (Class<? extends Exception> exception : exceptions) {
			retryTypes.add(exception);
		}

	}

	/**
	 * Execute the caller submitted callable within the attempt-constraints given to the
	 * constructor.
	 * 
	 * 
	 * @param callable
	 *            The callable the caller submits to implement the repeatable elements.
	 * @return value returned by the callable
	 * @throws Exception
	 *             thrown if the method can't be run for the caller's retry parameters
	 */
	public <T> T run(final Callable<T> callable) throws Exception {
		Callable<T> exceptionProtectedCallable = new Callable<T>() {
			@Override
			public T call() throws Exception {
				/**
				 * The startTimeMillis (0) is established when the retry process starts execution
				 * duration (1) how long it's taken to perform the operation (has been in the retry
				 * loop) softTimeleft (2) how much time the operation has remaining
				 */
				final long startTimeMillis = System.currentTimeMillis();
				Exception last = null;

				// An attemptLimit of zero or less means no attempt cap; only a timeout or a
				// non-retryable exception then ends the loop.
				for (int i = 0; (attemptLimit <= 0 || i < attemptLimit); ++i) {

					try {

						return callable.call();

					} catch (RestartException e) {
						last = e;

					} catch (InterruptedException e) {
						// the TimeLimiter interrupted the running code
						throw new RetryHardTimeoutException("Callable execution was interrupted by InterruptedException", last);

					} catch (CancellationException e) {
						// task was cancelled and the callable should abort itself
						throw new RetryHardTimeoutException("Callable execution was interrupted by CancellationException", last);

					} catch (Exception e) {
						// Build predicate from given exception and determine if it's assignable from
						// a retryTypes type
						Predicate<Class<? extends Throwable>> isSuperClassOfGivenException = new Predicate<Class<? extends Throwable>>() {
							@Override
							public boolean apply(Class<? extends Throwable> input) {
								return input.isAssignableFrom(e.getClass());
							}
						};

						// Matching uses isAssignableFrom, so subclasses of a listed type retry
						// too; with no listed types every other exception is rethrown unwrapped.
						if (!Iterables.any(retryTypes, isSuperClassOfGivenException)) {
							// given exception is not one of the retry types

							log.warn("Breaking out of retry.", e); // e not last
							throw e;
						} else {
							// the exception can be retried
							last = e;
						}
					}

					// retryDelay is only applied here, so with softTimeout at zero or less retries
					// run back to back.
					if (softTimeout > 0) {
						// do soft timeout calc to assure the limit was not reached
						long duration = System.currentTimeMillis() - startTimeMillis;
						long softTimeleft = softTimeout - duration; // (2) how much time this
																	// operation has left
						if (softTimeleft <= 0 || softTimeleft <= retryDelay) {
							// Stops when the time left cannot cover another delay: a 120000 ms
							// limit, a 1000 ms delay and 119500 ms used leave 500 ms, so no retry.
							throw new RetrySoftTimeoutException("Operation failed"
									+ " and will not be retried. " + duration + " ms of "
									+ softTimeout + " ms limit was consumed.", last); /*
																					 * (1) how much
																					 * time it's been
																					 * in the retry
																					 * loop
																					 */
						} else {
							// An interrupt during this sleep escapes the retry loop as
							// InterruptedException.
							Thread.sleep(retryDelay);
						}
					}
				}

				// Reached only with a positive attemptLimit; last holds the final retryable
				// failure.
				throw new RetryAttemptCountException(last);
			}
		};

		TimeLimiter limiter;
		// A positive hardTimeout runs the work on another thread under SimpleTimeLimiter;
		// otherwise FakeTimeLimiter calls it directly with no limit.
		if (hardTimeout > 0) {
			limiter = new SimpleTimeLimiter();
		} else {
			limiter = new FakeTimeLimiter();
		}
		try {

			return limiter.callWithTimeout(exceptionProtectedCallable, hardTimeout,
					TimeUnit.MILLISECONDS, false);

		} catch (UncheckedTimeoutException e) {
			// The cause is null here, so the last retryable failure is not reported on a hard
			// timeout.
			throw new RetryHardTimeoutException("Operation interrupted by UncheckedTimeoutException" + " and will not be retried.", null);
		}

	}

	/**
	 * Call inside the callable to force another attempt without listing RestartException as a
	 * retry type.
	 */
	public static void restart() throws Exception {
		throw new RestartException();
	}

	List<Class<? extends Exception>> getRetryTypes() {
		return retryTypes;
	}

	public int getAttemptLimit() {
		return attemptLimit;
	}

	public long getRetryDelay() {
		return retryDelay;
	}

	public long getSoftTimeout() {
		return softTimeout;
	}

	public long getHardTimeout() {
		return hardTimeout;
	}
}
