package com.telteno.common.util;

/**
 * Finds the class of a method's caller from the call stack.
 */
public final class CallTracker {

	/**
	 * RETAIN_CLASS_REFERENCE is needed for getDeclaringClass, which otherwise throws
	 * UnsupportedOperationException.
	 */
	private static final StackWalker WALKER = StackWalker.getInstance( StackWalker.Option.RETAIN_CLASS_REFERENCE );

	private CallTracker() {
	}

	/**
	 * Returns the class of the caller of the method that calls this one.
	 */
	public static Class<?> getCallerClass() {
		return frame( 0 );
	}

	/**
	 * Returns the class of the caller of the method that calls this one, the given number of
	 * frames further up the stack.
	 */
	public static Class<?> getCallerClass( int framesUp ) {
		// 0 gives the same class as getCallerClass(); each step adds one frame.
		return frame( framesUp );
	}

	/**
	 * Both public methods must call this directly; any frame in between shifts the count.
	 */
	private static Class<?> frame( int framesUp ) {
		// Skips this method, the public getCallerClass and the method that called it.
		return WALKER.walk( frames -> frames.skip( 3 + framesUp ).findFirst() )
				.orElseThrow( () -> new IllegalStateException( "No caller at depth " + framesUp ) ) // NOI18N
				.getDeclaringClass();
	}
}
