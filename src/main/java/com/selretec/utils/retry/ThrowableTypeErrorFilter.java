/*
 * Allows a throwable when it is an instance of any listed type, so subclasses of a listed type
 * also match.
 */
package com.selretec.utils.retry;

public class ThrowableTypeErrorFilter implements IErrorFilter {

	private Class<? extends Throwable>[] _allowedErrors;
	
	public ThrowableTypeErrorFilter(Class<? extends Throwable>... allowedErrors) {
		_allowedErrors = allowedErrors;
	}
	
	@Override
	public boolean isErrorAllowed(Throwable thr) {
		// With no types given nothing is allowed, so SimpleRetry gives up on the first error.
		for (Class<? extends Throwable> errorType : _allowedErrors)
			if (errorType.isInstance(thr))
				return true;
		return false;
	}
}
