package com.telteno.common.lang;

public final class CheckedExceptionWrapper extends RuntimeException {

	private static final long serialVersionUID = 3143992026265449595L;

	public CheckedExceptionWrapper(Throwable throwable) {
		super(throwable);
	}
	

	/**
	 * Rethrows the wrapped exception if the wrapped exception is instance of the specified class.
	 * 
	 * Checked exceptions can not be thrown from lambda and therefore they need
	 * to be wrapped. Usage:
	 * <code>try-catch(CheckedExceptionWrapper e) { e.rethrowIfIs(MyException.class) }</code>
	 * 
	 * @param checkedExceptionClass the class of the specified wrapped exception.
	 * @throws T rethrows the wrapped exception if the wrapped exception is instance of the specified class
	 */
	public <T extends Throwable> void rethrowIfIs(Class<T> checkedExceptionClass) throws T {
		Throwable wrapped = getCause();
		// isInstance is false for a null cause, so a wrapper without a cause never rethrows.
		if(checkedExceptionClass.isInstance(wrapped)) {
			// cast lets the compiler treat the thrown value as T, so callers declare only that
			// checked type.
			throw checkedExceptionClass.cast(wrapped);
		}
	}
}
