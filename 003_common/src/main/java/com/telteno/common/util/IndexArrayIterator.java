package com.telteno.common.util;

import java.util.Objects;

/**
 * Index iterator over an index array. A {@code null} or other than array element indices
 * are not handled. All that are in the array the same loop can be iterated.
 *
 */
public class IndexArrayIterator extends AbstractIndexIterator
{
    /**
     * Next position in indices to return; hasNext is false once it reaches the array length.
     */
    private int       currentElement;
    /**
     * The array is kept by reference, so later changes to it show up in the iteration.
     */
    private final int indices[];

    /**
     * Constructs the index iterator
     * @param indices the index array for the iteration
     */
    public IndexArrayIterator(int[] indices)
    {
        super();
        // verify not-null
        Objects.requireNonNull(indices);

        this.indices = indices;
        this.currentElement = 0;
    }

    /**{@inheritDoc} */
    @Override
    public boolean hasNext()
    {
        // An empty array makes the iterator empty from the start.
        return currentElement < indices.length;
    }

    /**{@inheritDoc} */
    @Override
    protected int nextValue()
    {
        // Post-increment returns the current element and then advances.
        return indices[currentElement++];
    }
}
