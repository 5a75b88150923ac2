/*
 * Adapts a Comparator to Equality, so two values count as equal exactly when compare returns 0.
 */
package com.telteno.common.util;

import java.util.Comparator;

public final class ComparatorEquality<T> implements Equality<T> {

	private final Comparator<T> comparator;

	public ComparatorEquality( Comparator<T> comparator ) {
		this.comparator = comparator;
	}

	@Override
	public boolean equal( T o1, T o2 ) {
		return comparator.compare( o1, o2 ) == 0;
	}

}
