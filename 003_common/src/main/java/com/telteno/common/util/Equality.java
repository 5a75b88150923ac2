package com.telteno.common.util;

/**
 * A function that returns {@code true} if its arguments are equal to one another, and {@code false} otherwise.<br>
 * An alternative to the use of {@link Object#equals}.
 * 
 * <p>Like its counterpart {@link Object#equals}, it is:
 * <ul>
 * <li><b>Symmetric:</b> for any non-null reference values x and y, {@code equal(x, y)} must return
 * {@code true} if and only if {@code equal(y, x)} returns {@code true}.
 * <li><b>Transitive:</b> for any non-null reference values x, y, and z, if {@code equal(x, y)} returns
 * {@code true} and {@code equal(y, z)} returns {@code true}, then {@code equal(x, z)} must
 * return {@code true}.
 * <li><b>Consistent:</b> for any non-null reference values x and y, multiple invocations of
 * {@code equal(x, y)} consistently return {@code true} or consistently return {@code false},
 * provided no information used in {@code equal} comparisons on the objects is modified.
 * </ul>
 * 
 * @param <T> the object supertype
 */
public interface Equality<T> {

	/** Indicates whether two objects are "equal".
	 * <p>
	 * They are considered "equal" by this method,
	 * if they have same semantic meaning.
	 */
	boolean equal( T o1, T o2 );

}
