/*
 * Unchecked exception naming a class and one or more ids that already exist; the ids stay
 * available to the caller afterwards.
 */
package com.telteno.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class AlreadyExistsException extends RuntimeException {

	private static final long serialVersionUID = 603518453050944161L;

	private final Set<Object> ids;

	public AlreadyExistsException( Class<?> clazz, Object id ) {
		this( clazz, Collections.singleton(id) );
	}
	public AlreadyExistsException( Class<?> clazz, Collection<?> ids ) {
		// One id 5 on class Foo gives 'Foo [id="5"] already exists'. Ids 1 and 2 give 'ids="[1,
		// 2]"', using the collection's toString.
		super( clazz.getSimpleName() + " [" +
				( ids.size() == 1 ? "id=\"" + ids.iterator().next() : "ids=\"" + ids ) + // NOI18N
				"\"] already exists" ); // NOI18N
		this.ids = FCollections.unmodifiableSetCopySameOrder( ids );
	}

	/**
	 * With several ids, this returns the first one in the stored set's iteration order.
	 */
	public Object getId() {
		return ids.iterator().next();
	}

	public Set<Object> getIds() {
		return ids;
	}

}
