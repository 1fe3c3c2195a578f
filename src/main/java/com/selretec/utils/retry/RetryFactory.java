package com.selretec.utils.retry;

/**
 * This generates a Retry based on a set of enumerated values.
 * <p>
 * Limits are named by the timeoutType and length of the timeout.
 */
public class RetryFactory {
	public enum Limit {
		/**
		 * Each value fixes a soft limit and a delay; SOFT7DAY is 604800000 ms with a 15 s delay.
		 */
		SOFT2MIN, SOFT5MIN, SOFT45MIN, SOFT7DAY
	};

	private static final long MSEC_IN_ONE_SECOND = 1000L;
	private static final long MSEC_IN_ONE_MINUTE = MSEC_IN_ONE_SECOND * 60;
	private static final long MSEC_IN_ONE_DAY    = MSEC_IN_ONE_MINUTE * 60 * 24;

	/**
	 * Builds a Retry with the soft timeout and delay of the given limit and no hard timeout.
	 * 
	 * @param limit
	 *            How long this should repeatedly attempt to run.
	 * @param exceptions
	 *            One or more Exceptions which may cause the run method to retry and not fail
	 *            prematurely.
	 * @return The final Retry object.
	 */
	@SafeVarargs
	public static Retry build(Limit limit, Class<? extends Exception>... exceptions) {

		// Zero attempts means no attempt cap, and a zero hard limit means no TimeLimiter thread,
		// so only the soft limit ends retrying.
		int argAttempts = 0;
		long argDelay = 0;
		long argSoftLimit = 0;
		long argHardLimit = 0; 

		switch (limit) {
		case SOFT2MIN:
			argSoftLimit = 2 * MSEC_IN_ONE_MINUTE;
			argDelay = 1 * MSEC_IN_ONE_SECOND;
			break;

		case SOFT5MIN:
			argSoftLimit = 5 * MSEC_IN_ONE_MINUTE;
			argDelay = 3 * MSEC_IN_ONE_SECOND;
			break;

		case SOFT45MIN:
			argSoftLimit = 45 * MSEC_IN_ONE_MINUTE;
			argDelay = 15 * MSEC_IN_ONE_SECOND;
			break;

		case SOFT7DAY:
			argSoftLimit = 7 * MSEC_IN_ONE_DAY;
			argDelay = 15 * MSEC_IN_ONE_SECOND;
			break;

		default:
			throw new IllegalArgumentException("RetryFactory does not understand Limit of "
					+ limit);
		}

		Retry result = new Retry(argAttempts, argDelay, argSoftLimit, argHardLimit, exceptions);
		// Always added, so a nested Retry failure inside the callable is retried instead of ending
		// this one.
		result.addExceptions(RetryException.class);
		return result;
	}
}
