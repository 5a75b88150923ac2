package com.telteno.common.util;

/**
 * This class is a concrete {@link ValueContainer} which is used
 * when a ready value is at hand and lazy further initialization is not required.
 * 
 * @param <T> the value type
 */
public class ConstantContainer<T> implements ValueContainer<T> {

	private final T value;

	/**
	 * Instances are created only through of.
	 */
	private ConstantContainer(T value) {
		this.value = value;
	}

	/**
	 * Wraps an existing value; the value may be null and is returned as is.
	 */
	public static <T> ConstantContainer<T> of( T value ) {
		return new ConstantContainer<>( value );
	}

	@Override
	public T getValue() {
		return value;
	}

}
