package com.telteno.common.util;

import java.util.List;
import java.util.Objects;

/**
 * Index iterator over a numerical range. A {@code null} or other than list element indices
 * are not handled. All that are in the range of the (first, last) the same loop can be iterated.
 *
 */
public class IndexRangeIterator extends AbstractIndexIterator
{
    /**
     * Next value to return; it advances past lastIndex when the range is used up.
     */
    private int       currentIndex;
    /**
     * Inclusive upper bound, so a range whose first equals its last yields one value.
     */
    private final int lastIndex;

    /**
     * Constructs the index iterator
     * @param firstIndex the first index for iteration
     * @param lastIndex  the last index that is included into iteration
     */
    public IndexRangeIterator(int firstIndex, int lastIndex)
    {
        super();
        this.lastIndex = lastIndex;
        this.currentIndex = firstIndex;
    }

    /**
     * Generates a list index iterator for a given list. The list indices are used
     * in the iterator.
     * @param list list to iterate over
     * @return list element index iterator
     */
    @SuppressWarnings("rawtypes")
    public static IndexRangeIterator of(List list)
    {
        Objects.requireNonNull(list);
        // An empty list gives the range 0 to -1, which is empty because hasNext tests 0 <= -1.
        return new IndexRangeIterator(0, list.size() - 1);
    }

    /**{@inheritDoc} */
    @Override
    public boolean hasNext()
    {
        // Inclusive test; if lastIndex is Integer.MAX_VALUE the increment overflows and this stays
        // true.
        return currentIndex <= lastIndex;
    }

    /**{@inheritDoc} */
    @Override
    protected int nextValue()
    {
        // Returns the current value, then moves to the next one.
        return currentIndex++;
    }
}
