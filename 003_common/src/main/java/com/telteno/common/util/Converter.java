package com.telteno.common.util;

/**
 * Rigid shortcut of an {@code ExceptionConverter<T1, T2, RuntimeException>}.
 * @param <T1> source type
 * @param <T2> dest type
 */
@SuppressWarnings( "exports" )
public interface Converter<T1, T2> extends ExceptionConverter<T1, T2, RuntimeException> {

	/**
	 * Narrowed to throw no checked exception, so callers need no try block.
	 */
	@Override
	public abstract T2 convert( T1 obj );

}
