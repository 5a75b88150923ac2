/*
 * Orders objects by comparing their toString text with String.compareTo; the factory builds a new
 * instance on each call, since the constructor is private.
 */
package com.telteno.common.util;

import java.io.Serializable;
import java.util.Comparator;

public class ToStringComparator<T> implements Comparator<T>, Serializable {
    private static final long serialVersionUID = -5764295720685466630L;

    public static <T> Comparator<T> toStringComparator() {
        return new ToStringComparator<T>();
    }

    private ToStringComparator() {
    }

    @Override
    public int compare(final T t1, final T t2) {
        return t1.toString().compareTo(t2.toString());
    }
}
