package com.telteno.common.util.concurrent;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator for iterating through a snapshot of a collection retaining the
 * snapshot even if underlying collection is modified from elsewhere.
 * 
 * @param <E>
 *            the type of elements returned by this iterator
 */
public final class CollectionSnapshotIterator<E> implements Iterator<E> {
	private final Collection<E> collection;

	private final E[] snapshot;
	private int index = 0;

	private int lastReturned = -1;

	/**
	 * Creates iterator which iterates the given collection as a snapshot.
	 * <p>
	 * Collection and its elements must not be mutated whilst iterating.
	 * 
	 * @param doNotModify
	 *            collection to iterate
	 */
	public CollectionSnapshotIterator(Collection<E> doNotModify) {
		this.collection = doNotModify;
		// The array is taken once here, so later changes to the collection do not change what is
		// iterated.
		this.snapshot = (E[]) doNotModify.toArray();
	}

	@Override
	public boolean hasNext() {
		return index < snapshot.length;
	}

	@Override
	public E next() {
		if (index >= snapshot.length) {
			throw new NoSuchElementException();
		}
		lastReturned = index;
		return snapshot[index++];
	}

	@Override
	public void remove() {
		if (lastReturned < 0) {
			throw new IllegalStateException();
		}
		// Removes by equality, so if the collection holds equal elements, whichever the collection
		// chooses is removed.
		collection.remove(snapshot[lastReturned]);
		// Reset so a second remove without another next throws.
		lastReturned = -1;
	}
}
