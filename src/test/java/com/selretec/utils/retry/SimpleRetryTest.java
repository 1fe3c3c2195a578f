/*
 * Tests SimpleRetry, which is given a task, an attempt count, a delay of 0, a failure message and
 * an IErrorFilter that decides which errors are retried. Here ThrowableTypeErrorFilter admits
 * IOException and its subclasses. When SimpleRetry gives up, it throws a RetryException that
 * carries the given message and the task's failure as its cause. fromRunnable wraps a Runnable so
 * that retry returns null.
 */
package com.selretec.utils.retry;

import static com.selretec.utils.retry.RetryTest.failing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SimpleRetryTest {

	private final AtomicInteger calls = new AtomicInteger();
	private final IErrorFilter ioErrors = new ThrowableTypeErrorFilter(IOException.class);

	/** Runs the retry and returns the cause of the RetryException it must throw. */
	private Throwable causeOfFailure(SimpleRetry<?> retry) {
		try {
			retry.retry();
		} catch (RetryException e) {
			assertEquals("gave up", e.getMessage());
			return e.getCause();
		}
		// fail() throws, so the return below is never reached, but the compiler still requires it.
		fail();
		return null;
	}

	@Test
	public void allowedErrorIsRetriedToSuccess() {
		// FileNotFoundException passes the IOException filter. Calls 1 and 2 fail, and call 3
		// returns 3 within the three attempts.
		assertEquals(Integer.valueOf(3), new SimpleRetry<Integer>(failing(calls, 2, new FileNotFoundException()), 3, 0, "gave up", ioErrors).retry());
	}

	@Test
	public void disallowedErrorStopsAfterTheFirstAttempt() {
		IllegalStateException error = new IllegalStateException();
		// Unlike Retry, SimpleRetry wraps a disallowed error in a RetryException instead of
		// rethrowing it, and stops after one call.
		assertSame(error, causeOfFailure(new SimpleRetry<Integer>(failing(calls, 5, error), 5, 0, "gave up", ioErrors)));
		assertEquals(1, calls.get());
	}

	@Test
	public void usedUpAttemptsThrowWithTheTasksFailureAsCause() {
		IOException error = new IOException();
		// With two attempts, both calls fail, and the second failure becomes the cause.
		assertSame(error, causeOfFailure(new SimpleRetry<Integer>(failing(calls, 5, error), 2, 0, "gave up", ioErrors)));
		assertEquals(2, calls.get());
	}

	@Test
	public void runnableIsRetriedAndYieldsNull() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (calls.incrementAndGet() == 1) {
					throw new IllegalArgumentException();
				}
			}
		};
		IErrorFilter filter = new ThrowableTypeErrorFilter(IllegalArgumentException.class);
		// The IllegalArgumentException from call 1 passes its filter, and call 2 returns normally,
		// so retry yields null.
		assertNull(SimpleRetry.fromRunnable(task, 3, 0, "gave up", filter).retry());
		assertEquals(2, calls.get());
	}
}
