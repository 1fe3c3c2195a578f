/*
 * Tests Retry, which is built from an attempt limit, two further time values, a hard time limit
 * and the exception classes it may retry. The tests cover retrying to success, Retry.restart,
 * unlisted exceptions, the attempt limit, the soft and hard timeouts, and a RetryFactory preset.
 * The failing helper is shared with SimpleRetryTest, and each test counts calls in its own
 * AtomicInteger.
 */
package com.selretec.utils.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RetryTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts counting from zero.
	 */
	private final AtomicInteger calls = new AtomicInteger();

	/** Fails with the given exception on the first failures calls, then returns the call count. */
	static Callable<Integer> failing(final AtomicInteger calls, final int failures, final Exception error) {
		return new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				// With failures = 2, calls 1 and 2 throw the same exception object and call 3
				// returns 3.
				if (calls.incrementAndGet() <= failures) {
					throw error;
				}
				return calls.get();
			}
		};
	}

	@Test
	public void listedExceptionAndItsSubclassAreRetriedUntilALaterAttemptSucceeds() throws Exception {
		Retry retry = new Retry(5, 0, 0, 0, IOException.class);
		// FileNotFoundException is a subclass of the listed IOException, so it is retried as well.
		assertEquals(Integer.valueOf(3), retry.run(failing(calls, 2, new FileNotFoundException("not yet"))));
	}

	@Test
	public void restartForcesAnotherAttempt() throws Exception {
		Integer result = new Retry(3, 0, 0, 0).run(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				if (calls.incrementAndGet() == 1) {
					// Calling restart on the first call makes Retry drop that attempt, so the
					// result comes from call 2.
					Retry.restart();
				}
				return calls.get();
			}
		});
		assertEquals(Integer.valueOf(2), result);
	}

	@Test
	public void unlistedExceptionEscapesUnwrappedAfterOneAttempt() throws Exception {
		IllegalStateException error = new IllegalStateException("fatal");
		try {
			// IllegalStateException is not listed, so the very object thrown reaches the caller
			// after one call.
			new Retry(5, 0, 0, 0, IOException.class).run(failing(calls, 5, error));
			fail();
		} catch (IllegalStateException e) {
			assertSame(error, e);
		}
		assertEquals(1, calls.get());
	}

	@Test
	public void usedUpAttemptLimitThrowsAttemptCountWithTheLastFailure() throws Exception {
		IOException error = new IOException("still down");
		try {
			// The limit of 3 is used up after three calls, and getLast gives back the final
			// IOException.
			new Retry(3, 0, 0, 0, IOException.class).run(failing(calls, 10, error));
			fail();
		} catch (RetryAttemptCountException e) {
			assertSame(error, e.getLast());
		}
		assertEquals(3, calls.get());
	}

	@Test
	public void softLimitThatCannotCoverAnotherDelayThrowsSoftTimeout() throws Exception {
		IOException error = new IOException("slow");
		try {
			// The first call fails, and the time values give no room for another attempt. Retry
			// throws RetrySoftTimeoutException at once, with the failure as its cause, and makes
			// no second call.
			new Retry(0, 1000, 500, 0, IOException.class).run(failing(calls, 10, error));
			fail();
		} catch (RetrySoftTimeoutException e) {
			assertSame(error, e.getCause());
		}
		assertEquals(1, calls.get());
	}

	/**
	 * The JUnit timeout keeps the test bounded at 5 seconds even though the callable sleeps for
	 * 60.
	 */
	@Test(timeout = 5000)
	public void hardLimitStopsACallableThatRunsOn() throws Exception {
		try {
			// The hard limit of 200 ends the single attempt while it sleeps. The exception has no
			// cause because the callable never threw.
			new Retry(1, 0, 0, 200).run(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					Thread.sleep(60000);
					return null;
				}
			});
			fail();
		} catch (RetryHardTimeoutException e) {
			assertNull(e.getCause());
		}
	}

	@Test
	public void factoryPresetRetriesItsListedExceptionAndANestedRetryFailure() throws Exception {
		// The callable throws RetryAttemptCountException on call 2, which is not listed, yet the
		// preset still retries it, so call 3 returns 3.
		Retry retry = RetryFactory.build(RetryFactory.Limit.SOFT2MIN, IOException.class);
		Integer result = retry.run(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				switch (calls.incrementAndGet()) {
				case 1:
					throw new IOException("first");
				case 2:
					throw new RetryAttemptCountException(null);
				default:
					return calls.get();
				}
			}
		});
		assertEquals(Integer.valueOf(3), result);
	}
}
