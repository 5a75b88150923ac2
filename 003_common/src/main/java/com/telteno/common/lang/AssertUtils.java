package com.telteno.common.lang;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Assertion Utils
 *
 */
public abstract class AssertUtils {
	
	/**
	 * Assert a boolean expression, throwing error if false.
	 *
	 * @param condition a boolean expression
	 * @throws AssertionFailedException if condition is <code>false</code>
	 */
	public static void assertTrue(boolean condition) {
		assertTrue(condition, null);
	}

	/**
	 * Assert a boolean expression, throwing error if false.
	 *
	 * @param condition a boolean expression
	 * @param errorMessage explains why the expression had unexpected value
	 * 
	 * @throws AssertionFailedException if condition is <code>false</code>
	 */
	public static void assertTrue(boolean condition, String errorMessage) {
		if (!condition) {
			// A null errorMessage gives an exception whose getMessage() is null.
			throw new AssertionFailedException(errorMessage);
		}
	}

	/**
	 * Check the inputs to method invocation, throwing {@link IllegalStateException} if false.
	 *
	 * @param condition a boolean value
	 * @throws IllegalStateException if <code>condition</code> is <code>false</code>
	 */
	public static void checkState(boolean condition)
			throws IllegalStateException {
		checkState(condition, null);
	}

	/**
	 * Checks the inputs to method invocation, throwing IllegalStateException upon the given condition.
	 *
	 * @param condition the condition to check.
	 * @param errorMessage Thrown message
	 * @throws IllegalStateException if <code>condition</code> is <code>false</code>.
	 */
	public static void checkState(boolean condition, String errorMessage)
			throws IllegalStateException {
		if (!condition) {
			throw new IllegalStateException(errorMessage);
		}
	}
	
	/**
	 * Checks the inputs to method invocation, throwing IllegalArgumentException upon the given condition.
	 *
	 * @param condition the condition to check.
	 * @throws IllegalArgumentException if <code>condition</code> is <code>false</code>.
	 */
	public static void checkParam(boolean condition) {
		checkParam(condition, null);
	}

	/**
	 * Check the inputs to method invocation, throwing {@link IllegalArgumentException} upon the given condition.
	 *
	 * @param condition the condition to check
	 * @param errorMessage explains the condition
	 * @throws IllegalArgumentException if <code>condition</code> is <code>false</code>
	 */
	public static void checkParam(boolean condition, String errorMessage) {
		if (!condition) {
			throw new IllegalArgumentException(errorMessage);
		}
	}
	
	/**
	 * Checks that array is not empty with {@link IllegalArgumentException}.
	 *
	 * @param param an array
	 */
	public static void checkParamIsNotEmpty(Object[] param) {
		checkParamIsNotEmpty(param, null);
	}

	/**
	 * Checks that array is not empty with {@link IllegalArgumentException}.
	 *
	 * @param param an array
	 * @param errorMessage Thrown message
	 */
	public static void checkParamIsNotEmpty(Object[] param, String errorMessage) {
		// A null array throws NullPointerException here, not IllegalArgumentException; only an
		// empty one takes the checkParam path.
		AssertUtils.checkParam(param.length != 0, errorMessage);
	}
	
	/**
	 * Checks that array is not empty with {@link IllegalArgumentException}.
	 *
	 * @param param an array
	 */
	public static void checkParamIsNotEmpty(int[] param) {
		checkParamIsNotEmpty(param, null);
	}

	/**
	 * Checks that array is not empty with {@link IllegalArgumentException}.
	 *
	 * @param param an array
	 * @param errorMessage Thrown message
	 */
	public static void checkParamIsNotEmpty(int[] param, String errorMessage) {
		AssertUtils.checkParam(param.length != 0, errorMessage);
	}
	
	/**
	 * Checks that array is not empty with {@link IllegalArgumentException}.
	 *
	 * @param param an array
	 */
	public static void checkParamIsNotEmpty(long[] param) {
		checkParamIsNotEmpty(param, null);
	}

	/**
	 * Checks that array is not empty with {@link IllegalArgumentException}.
	 *
	 * @param param an array
	 * @param errorMessage Thrown message
	 */
	public static void checkParamIsNotEmpty(long[] param, String errorMessage) {
		AssertUtils.checkParam(param.length != 0, errorMessage);
	}

	/**
	 * Checks that the input collection is not empty with {@link IllegalArgumentException}.
	 *
	 * @param param a {@link java.util.Collection}
	 */
	public static void checkParamIsNotEmpty(Collection<?> param) {
		checkParamIsNotEmpty(param, null);
	}
	
	/**
	 * Checks that the input collection is not empty with {@link IllegalArgumentException}.
	 *
	 * @param param a {@link java.util.Collection}
	 * @param errorMessage Thrown message
	 */
	public static void checkParamIsNotEmpty(Collection<?> param, String errorMessage) {
		// A null collection throws NullPointerException before the emptiness check is reached.
		AssertUtils.checkParam(!param.isEmpty(), errorMessage);
	}
	
	/**
	 * Checks that the input map is not empty with {@link IllegalArgumentException}.
	 *
	 * @param param a {@link java.util.Map}
	 */
	public static void checkParamIsNotEmpty(Map<?, ?> param) {
		checkParamIsNotEmpty(param, null);
	}
	
	/**
	 * Checks that the input map is not empty with {@link IllegalArgumentException}.
	 *
	 * @param param a {@link java.util.Map}
	 * @param errorMessage Thrown message
	 */
	public static void checkParamIsNotEmpty(Map<?, ?> param, String errorMessage) {
		// A null map throws NullPointerException before the emptiness check is reached.
		AssertUtils.checkParam(!param.isEmpty(), errorMessage);
	}

	/**
	 * Checks that the input Collection contains no null-elements
	 * 
	 * @param param Input Collection
	 * @throws NullPointerException if input Collection contains null
	 */
	public static void checkContainsNoNulls(Collection<?> param) {
		checkContainsNoNulls(param, null);
	}

	/**
	 * Checks that the input Collection contains no null-elements
	 * 
	 * @param param Input Collection
	 * @throws NullPointerException if input Collection contains null
	 */
	public static void checkContainsNoNulls(Collection<?> param, String errorMessage) {
		// A null collection passes silently, unlike the array overload, which throws on null.
		if (param != null) {
			boolean containsNull;
			try {
				// Some collections reject contains(null) with NullPointerException; such a
				// collection cannot hold a null, so the check returns without error.
				containsNull = param.contains(null);
			} catch (NullPointerException e) {
				// collection does not permit null elements
				return;
			}
			if (containsNull) {
				throw new NullPointerException(errorMessage);
			}
		}
	}

	/**
	 * Checks that the input Array contains no null-elements
	 * 
	 * @param param Input Array
	 * @throws NullPointerException if input Array contains null
	 */
	public static void checkContainsNoNulls(Object[] param) {
		checkContainsNoNulls(param, null);
	}

	/**
	 * Checks that the input Array contains no null-elements
	 * 
	 * @param param Input Array
	 * @throws NullPointerException if input Array contains null
	 */
	public static void checkContainsNoNulls(Object[] param, String errorMessage) {
		// A null array throws NullPointerException with no message; a null element throws with
		// errorMessage.
		for (Object o : param) {
			Objects.requireNonNull(o, errorMessage);
		}
	}

	/**
	 * A {@link RuntimeException} thrown when an assertion fails.
	 */
	public static class AssertionFailedException extends RuntimeException {
		/**
		 * Fixed serial id keeps serialized instances readable while the class shape stays
		 * compatible.
		 */
		private static final long serialVersionUID = 7495206894232423686L;

		public AssertionFailedException() {
			super();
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
}
