/*
 * A growable list of primitive ints that also works as a List<Integer>, so it can be handed to
 * code expecting a collection while storage stays unboxed. Elements live in the first size slots
 * of a backing array. Every add and insert path calls ensureCapacity before writing, and removals
 * shift the tail left with System.arraycopy. The int-typed overloads skip boxing, and the Integer
 * overrides unbox and delegate to them, so both views share one set of checks. The static helpers
 * let callers holding a plain List reach the primitive path when the list happens to be an
 * IntList.
 */
package com.telteno.common.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

/**
 * List implementation over primitive int
 *
 * Some of the methods are optimized for this implementation
 */
@SuppressWarnings("AbbreviationAsWordInName")
public class IntList extends AbstractList<Integer> implements RandomAccess {
    /**
     * For an IntList this takes the unboxed add(int). Any other list gets an autoboxed Integer
     * through List.add.
     */
    public static void addIntToList(List<Integer> list, int value) {
        if (list instanceof IntList) {
            ((IntList) list).add(value);
        } else {
            list.add(value);
        }
    }

    /**
     * For an IntList the index may equal size, which appends. Any other list applies its own
     * add(index, element) rules.
     */
    public static void insertIntIntoList(List<Integer> list, int index, int value) {
        if (list instanceof IntList) {
            ((IntList) list).insert(index, value);
        } else {
            list.add(index, value);
        }
    }

    /**
     * Only indexes 0 to size-1 hold elements. Slots past size can keep stale values after remove
     * or clear, and every method reads only up to size.
     */
    private int[] data;
    private int size;

    public IntList() {
        this(10);
    }

    /**
     * A capacity of 0 is allowed, and the first add then grows the array to 5. A negative value
     * fails when the array is created.
     */
    public IntList(int initialCapacity) {
        data = new int[initialCapacity];
        size = 0;
    }

    /**
     * The copy's array is exactly as long as the source's element count, so the first add on the
     * copy reallocates.
     */
    public IntList(IntList intList) {
        int size = intList.size;
        data = new int[size];
        this.size = size;
        System.arraycopy(intList.data, 0, data, 0, size);
    }

    /**
     * The array is cloned, so later writes to the caller's array do not show in this list.
     */
    public IntList(int[] data) {
        this.data = data.clone();
        size = data.length;
    }

    public int getInt(int i) {
        if (i < 0 || i >= size) {
            throw new IndexOutOfBoundsException(i + " is out of [0," + (size - 1) + ']');
        }

        return data[i];
    }

    public Integer get(int i) {
        return getInt(i);
    }

    /**
     * Returns the value that was replaced. The Integer overload below unboxes, so a null value
     * throws NullPointerException.
     */
    public int set(int i, int value) {
        if (i < 0 || i >= size) {
            throw new IndexOutOfBoundsException(i + " is out of [0," + (size - 1) + ']');
        }

        int prevValue = data[i];
        data[i] = value;
        return prevValue;
    }

    public Integer set(int i, Integer value) {
        return set(i, value.intValue());
    }

    public void add(int value) {
        int newSize = size + 1;
        ensureCapacity(newSize);
        data[size] = value;
        size = newSize;
    }

    /**
     * Shifts elements from i onward one slot right to open a gap. For example, inserting 9 at 1
     * into [4,7] copies 7 to slot 2 and gives [4,9,7].
     */
    public void insert(int i, int value) {
        if (i < 0 || i > size) {
            throw new IndexOutOfBoundsException(i + " is out of [0," + size + ']');
        }

        int newSize = size + 1;
        ensureCapacity(newSize);

        System.arraycopy(data, i, data, i + 1, size - i);
        data[i] = value;
        size = newSize;
    }

    @Override
    public boolean add(Integer value) {
        add(value.intValue());
        return true;
    }

    @Override
    public void add(int i, Integer value) {
        insert(i, value);
    }

    /**
     * An IntList source is copied in bulk from its array. The result is true only when at least
     * one element was added.
     */
    @Override
    public boolean addAll(Collection<? extends Integer> c) {
        if (c instanceof IntList) {
            IntList that = (IntList) c;
            int thatSize = that.size;
            add(that.data, 0, thatSize);

            return thatSize > 0;
        }

        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Integer> c) {
        if (c instanceof IntList) {
            IntList that = (IntList) c;
            int thatSize = that.size;
            // Each insert shifts the whole tail again, so this costs about thatSize times the tail
            // length. Adding a list to itself reads from a copy, so the loop copies only the
            // original elements.
            int[] thatData = that == this ? that.toIntArray() : that.data;
            for (int i = 0; i < thatSize; i++) {
                insert(index++, thatData[i]);
            }
            return thatSize > 0;
        }

        return super.addAll(index, c);
    }

    public void add(int[] values) {
        add(values, 0, values.length);
    }

    /**
     * Checks that offset through offset+length fits in values, grows once, then copies. For
     * example, values of length 5 with offset 3 and length 3 throws, because 3 + 3 > 5.
     */
    public void add(int[] values, int offset, int length) {
        int afterLastIndex = offset + length;

        if (offset < 0 || offset > values.length || length < 0 || afterLastIndex > values.length) {
            throw new IndexOutOfBoundsException();
        }

        int insertIndex = size;
        ensureCapacity(insertIndex + length);

        int[] data = this.data;

        for (int i = offset; i < afterLastIndex; i++) {
            data[insertIndex++] = values[i];
        }

        size = insertIndex;
    }

    /**
     * Removing from [4,7,9] at 0 shifts the 2 trailing values left, leaving [7,9] and returning 4.
     * Removing the last element skips the copy.
     */
    public Integer remove(int i) {
        int number = getInt(i);
        size--;
        if (i < size) {
            System.arraycopy(data, i + 1, data, i, size - i);
        }
        return number;
    }

    /**
     * Both indexes must refer to existing elements. Moving 1 to 3 in [a,b,c,d,e] shifts c and d
     * left to give [a,c,d,d,e], then writes b into slot 3, giving [a,c,d,b,e].
     */
    public void move(int from, int to) {
        if (from < 0 || from >= size) {
            throw new IndexOutOfBoundsException(from + " is out of [0," + (size - 1) + ']');
        }
        if (to < 0 || to >= size) {
            throw new IndexOutOfBoundsException(to + " is out of [0," + (size - 1) + ']');
        }
        if (from == to) {
            return;
        }

        int[] data = this.data;
        int valueBeingMoved = data[from];
        int valuesToMove, source, dest;
        if (from < to) {
            valuesToMove = to - from;
            source = from + 1;
            dest = from;
        } else {
            valuesToMove = from - to;
            source = to;
            dest = to + 1;
        }
        System.arraycopy(data, source, data, dest, valuesToMove);
        data[to] = valueBeingMoved;
    }

    /**
     * Linear scan that returns the first matching position, or -1.
     */
    public int indexOf(int i) {
        int size = this.size;
        int[] data = this.data;

        for (int c = 0; c < size; c++) {
            if (data[c] == i) {
                return c;
            }
        }
        return -1;
    }

    /**
     * Only Integer arguments can match. A null, or a Long with the same value, gives -1.
     */
    @Override
    public int indexOf(Object o) {
        if (o instanceof Integer) {
            return indexOf(((Integer) o).intValue());
        } else {
            return -1;
        }
    }

    public boolean contains(int i) {
        return indexOf(i) != -1;
    }

    @Override
    public boolean contains(Object o) {
        return (o instanceof Integer) && contains(((Integer) o).intValue());
    }

    /**
     * The list must already be sorted ascending, for example by sort(). A miss returns -(insertion
     * point + 1): searching 4 in [1,3,5] ends with low=2 and returns -3.
     */
    public int binarySearch(int key) {
        int low = 0;
        int high = size - 1;
        int[] data = this.data;

        while (low <= high) {
            int mid = (low + high) / 2;
            int midVal = data[mid];

            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    /**
     * Sorts only the live range, so stale slots past size never move into it.
     */
    public void sort() {
        Arrays.sort(data, 0, size);
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void clear() {
        // Keeps the array and its capacity, so refilling up to the old capacity does not allocate.
        size = 0;
    }

    public int capacity() {
        return data.length;
    }

    /**
     * Grows by at least 5 slots, or straight to newSize if that is larger. With capacity 10,
     * newSize 11 gives 15, and newSize 40 gives 40.
     */
    public void ensureCapacity(int newSize) {
        int capacity = data.length;
        if (newSize > capacity) {
            int[] newData = new int[Math.max(capacity + 5, newSize)];
            System.arraycopy(data, 0, newData, 0, capacity);
            data = newData;
        }
    }

    /**
     * A non-IntList list is equal only if it has the same size and every element is an Integer
     * equal to the value at the same position. A null element gives false.
     */
    @Override
    public boolean equals(Object obj) {
        int thisSize = size;
        if (obj instanceof IntList) {
            IntList that = (IntList) obj;
            if (that.size == thisSize) {
                int[] thisData = this.data;
                int[] thatData = that.data;

                int i = thisSize;
                while (--i >= 0) {
                    if (thatData[i] != thisData[i]) {
                        return false;
                    }
                }

                return true;
            }
        } else if (obj instanceof List) {
            List that = (List) obj;
            if (that.size() == thisSize) {
                int i = 0;
                int[] thisData = this.data;
                for (Object o : that) {
                    if (!(o instanceof Integer)) {
                        return false;
                    }
                    if (thisData[i++] != ((Integer) o)) {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same 31-based formula as List.hashCode. Integer.hashCode is the int value itself,
     * so an IntList and an equal List<Integer> hash alike.
     */
    @Override
    public int hashCode() {
        int hashCode = 1;
        int[] data = this.data;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            int value = data[i];
            hashCode = (31 * hashCode) + value;
        }
        return hashCode;
    }

    /**
     * Returns a new array exactly size long that does not share storage with the list.
     */
    public int[] toIntArray() {
        int size = this.size;
        int[] data = this.data;
        int[] intArr = new int[size];
        System.arraycopy(data, 0, intArr, 0, size);
        return intArr;
    }

    /**
     * Writes elements separated by commas with no spaces, for example "[1,2,3]". An empty list
     * gives "[]".
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("[");
        int[] data = this.data;
        int maxIndex = size - 1;
        for (int i = 0; i <= maxIndex; i++) {
            buf.append(data[i]);
            if (i < maxIndex) {
                buf.append(',');
            }
        }
        buf.append(']');
        return buf.toString();
    }
}
