/*
 * Static guard helpers that throw an unchecked exception when a condition fails, choosing the
 * exception type by the kind of check: a general assertion, a bad argument or a null argument. The
 * short forms delegate with a null message.
 */
package com.telteno.common.lang;

public final class AssertionUtils {

	public static void assertTrue(boolean isTrue) throws AssertionFailedException {
		assertTrue(isTrue, null);
	}

	public static void assertTrue(boolean isTrue, String message) throws AssertionFailedException {
		if (!isTrue) {
			// AssertionFailedException extends RuntimeException, so callers need not catch it
			// despite the throws clause.
			throw new AssertionFailedException(message);
		}
	}

	public static void checkParam(boolean isTrue) throws IllegalArgumentException {
		checkParam(isTrue, null);
	}

	public static void checkParam(boolean isTrue, String message) throws IllegalArgumentException {
		if (!isTrue) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void checkParamIsNotNull(Object obj) throws NullPointerException {
		checkParamIsNotNull(obj, null);
	}

	public static void checkParamIsNotNull(Object obj, String message) throws NullPointerException {
		if (obj == null) {
			throw new NullPointerException(message);
		}
	}

	// == Implementation

	public static class AssertionFailedException extends RuntimeException {
		public AssertionFailedException() {
		}
		public AssertionFailedException(String message) {
			super(message);
		}
		public AssertionFailedException(String message, Throwable cause) {
			super(message, cause);
		}
		public AssertionFailedException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * The private constructor keeps this static-only class from being instantiated outside itself.
	 */
	private AssertionUtils() {
	}

} // AssertionUtils
