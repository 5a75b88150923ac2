package com.telteno.common.util;

/**
 * Converts a source value to a destination value, possibly throwing an exception.
 * @param <T1> source type
 * @param <T2> dest type
 * @param <Ex> exception type
 */
@SuppressWarnings( "exports" )
public interface ExceptionConverter<T1, T2, Ex extends Throwable> {

	/**
	 * Ex lets implementations declare a checked exception, or RuntimeException to declare none.
	 */
	T2 convert( T1 obj ) throws Ex;

}
