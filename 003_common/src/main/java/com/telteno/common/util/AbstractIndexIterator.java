package com.telteno.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over int indexes; subclasses supply hasNext and nextValue, while next and remove are
 * fixed here.
 */
public abstract class AbstractIndexIterator implements Iterator<Integer> {

	@Override
	public final Integer next() {
		// Guarding on hasNext lets nextValue assume a value exists and keeps the Iterator contract
		// of throwing when exhausted.
		if (hasNext())
			return nextValue();
		else
			throw new NoSuchElementException();
	}

	/**
	 * Like {@link #next()}, but returns the value as a (primitive) {@code int} value.
	 * This method is supposed to be called when {@link #hasNext()} returns {@code true}.
	 * @return next value
	 */
	protected abstract int nextValue();

	@Override
	public final void remove() {
		// Removal is never supported by any subclass because this method is final.
		throw new UnsupportedOperationException();
	}

}
